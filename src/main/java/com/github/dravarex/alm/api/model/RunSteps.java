/*
 * JAXB root for an "Entities" XML element whose child elements map to RunStep, bound by field
 * access.
 */
package com.github.dravarex.alm.api.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="Entities")
@XmlAccessorType(XmlAccessType.FIELD)
public class RunSteps {

    @XmlElementRef(name="Entity", type=RunStep.class)
    private List<RunStep> entities;

    public RunSteps() {
        this(new ArrayList<RunStep>());
    }

    /**
     * A List argument is kept as given, so changes made through it stay visible here; other
     * collections are copied into an ArrayList. The no-argument form starts empty for JAXB.
     */
    public RunSteps(Collection<RunStep> entities) {
        if(entities instanceof List) {
            this.entities = (List<RunStep>)entities;
        } else {
            this.entities = new ArrayList<RunStep>(entities);
        }
    }

    public List<RunStep> entities() {
        return this.entities;
    }

    public void entities(List<RunStep> entities) {
        this.entities = entities;
    }

    public void addEntity(RunStep entity) {
        this.entities.add(entity);
    }
}
