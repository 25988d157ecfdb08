/*
 * JAXB root for an "Entities" XML element whose child elements map to TestSet, bound by field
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
public class TestSets {

    @XmlElementRef(name="Entity", type=TestSet.class)
    private List<TestSet> entities;

    public TestSets() {
        this(new ArrayList<TestSet>());
    }

    /**
     * A List argument is kept by reference and not copied, while other collections are copied into
     * an ArrayList. The no-argument form starts with an empty list for JAXB.
     */
    public TestSets(Collection<TestSet> entities) {
        if(entities instanceof List) {
            this.entities = (List<TestSet>)entities;
        } else {
            this.entities = new ArrayList<TestSet>(entities);
        }
    }

    public List<TestSet> entities() {
        return this.entities;
    }

    public void entities(List<TestSet> entities) {
        this.entities = entities;
    }

    public void addEntity(TestSet entity) {
        this.entities.add(entity);
    }
}
