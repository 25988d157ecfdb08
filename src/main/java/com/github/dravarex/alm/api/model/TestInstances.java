/*
 * JAXB root for an "Entities" XML element whose child elements map to TestInstance. FacadeAPI
 * walks entities() to find an instance by name.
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
public class TestInstances {

    @XmlElementRef(name="Entity", type=TestInstance.class)
    private List<TestInstance> entities;

    public TestInstances() {
        this(new ArrayList<TestInstance>());
    }

    /**
     * A List argument is shared rather than copied, so edits through either reference affect both;
     * any other collection is copied into a new ArrayList. The no-argument form, which JAXB needs,
     * starts empty.
     */
    public TestInstances(Collection<TestInstance> entities) {
        if(entities instanceof List) {
            this.entities = (List<TestInstance>)entities;
        } else {
            this.entities = new ArrayList<TestInstance>(entities);
        }
    }

    public List<TestInstance> entities() {
        return this.entities;
    }

    public void entities(List<TestInstance> entities) {
        this.entities = entities;
    }

    public void addEntity(TestInstance entity) {
        this.entities.add(entity);
    }
}
