package com.evrovex.example.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// @Target 注解用于指定注解可以应用于的元素类型。
// @Target 注解可以被称为元注解，它用于声明其他注解的使用范围。
@Target(ElementType.FIELD)
// @Retention 注解用于指定注解的保留策略。
@Retention(RetentionPolicy.RUNTIME)
public @interface TransientSink {
}
