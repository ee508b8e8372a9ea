package com.weltenia.smarthome.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * 注解类，以便区分不同的依赖项类型，这个类代表了一个在应用级别结合的上下文。
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationContext {

}
