/*
 * Class-level settings that FacadeAPI reads; nothing is uploaded unless ativa is true.
 */
package com.github.dravarex.alm.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AlmOptions {

	String properties() default "";

	boolean ativa() default false;

	boolean gravacao() default false;

	boolean somentePassed() default true;

	String cycleName() default "";
	
	/**
	 * When non-empty, the lookup uses this id instead of releaseName and cycleName.
	 */
	String cycleId() default "";

	String releaseName() default "";
}
