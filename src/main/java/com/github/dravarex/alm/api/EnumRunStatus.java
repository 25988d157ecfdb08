/*
 * Pairs each constant with a fixed text that FacadeAPI writes as the run status through
 * getValor(). The last two constants hold test type texts rather than statuses.
 */
package com.github.dravarex.alm.api;

public enum EnumRunStatus {

	STATUS_BLOCKED("Blocked"),
	STATUS_FAILED("Failed"),
	STATUS_NA("N/A"),
	STATUS_NO_RUN("No Run"),
	STATUS_NOT_COMPLETED("Not Completed"),
	STATUS_PASSED("Passed"),
	TEST_TYPE_LEANFT("custom.run.LEANFT-TEST"),
	TEST_TYPE_MANUAL("hp.qc.run.MANUAL");

	private final String valor;

	EnumRunStatus(String valorOpcao){
		valor = valorOpcao;
	}

	public String getValor(){
		return valor;
	}

}
