/*
 * Runs as an Activiti service-task delegate; execute only prints a message to standard output and
 * leaves the process execution untouched.
 */
package com.selravel.activiti.clazz;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;
import org.springframework.stereotype.Component;

/**
 * ServiceClassTask
 * @description 服务任务的实现类，实现JavaDelegate
 */
@Component
public class ServiceClassTask implements JavaDelegate {
    @Override
    public void execute(DelegateExecution execution) {
        System.out.println("执行了服务任务");
    }
}
