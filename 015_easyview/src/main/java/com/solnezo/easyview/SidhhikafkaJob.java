/*
 * Starts the Spring context, takes the FlinkJobBuilder bean from it, and builds and runs the Flink
 * job. The Spring context is closed and the JVM exits with Spring's exit code only when the job is
 * not running natively.
 */
package com.solnezo.easyview;

import com.solnezo.easyview.flink.FlinkJobBuilder;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;

@SpringBootApplication
public class SidhhikafkaJob {


    public static void main(String[] args) {

        ApplicationContext applicationContext = SpringApplication.run(SidhhikafkaJob.class, args);
        FlinkJobBuilder flinkJobBuilder = applicationContext.getBean(FlinkJobBuilder.class);
        flinkJobBuilder.buidFlinkJob();
        if(!flinkJobBuilder.isNativeRunning()){
            System.exit(SpringApplication.exit(applicationContext));
        }
    }
}
