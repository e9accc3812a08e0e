package com.fyber.mediation.configs;

import com.fyber.mediation.annotations.ConfigKey;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This class provides integration with the SDK's mediation services configurations for the Millennial Mediation Adapter
 */
@ConfigKey(name = "Millennial")
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface MillennialConfigs {

    /**
     * The application ID for the Millennial campaign
     *
     * @return The string representing the Application ID
     */
    @ConfigKey(name = "app.id")
    String appId() default "";

    /**
     * The log level provided by the service
     *
     * @return The string representing the log level
     */
    @ConfigKey(name = "log.level")
    String logLevel() default "";
}
