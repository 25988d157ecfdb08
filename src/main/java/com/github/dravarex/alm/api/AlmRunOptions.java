/*
 * Method-level runtime annotation holding per-test ALM data. FacadeAPI takes the first annotated
 * declared method it finds and prefers these values over RunWithAlmTest's, except runStatus, which
 * it uses only when RunWithAlmTest has none.
 */
package com.github.dravarex.alm.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Objeto da lista de opções para o ALM.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AlmRunOptions {

	String runId() default "";

	String testPlanId() default "";

	String testSetId() default "";

	String testSetName() default "";

	String testInstanceName() default "";

	String customReportDir() default "";

	String reportDir() default "";

	EnumRunStatus runStatus() default EnumRunStatus.STATUS_NO_RUN;
}
