/*
 * JAXB root for one ALM Entity element whose Type is run-step.
 */
package com.github.dravarex.alm.api.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Entity")
public class RunStep extends Entity {

    public RunStep() {
        super("run-step");
    }
}
