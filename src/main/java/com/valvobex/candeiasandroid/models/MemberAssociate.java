package com.valvobex.candeiasandroid.models;

import java.util.List;

/**
 * Read-only associate record: id, a linked person reference, name, birthdate as a string, age,
 * marital status and a list of dependents. The getters return stored values as they are, so any of
 * them may be null when a value is absent.
 */
public class MemberAssociate extends SerializableEntity<MemberAssociate> {
    private Integer id;
    private IDModel person;
    private String name;
    private String birthdate;
    private Integer age;
    private String marital_status;
    private List<Dependent> dependents;

    public MemberAssociate() {
        super(MemberAssociate.class);
    }

    public Integer getId() {
        return id;
    }

    public IDModel getPerson() {
        return person;
    }

    public String getName() {
        return name;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public Integer getAge() {
        return age;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public List<Dependent> getDependents() {
        return dependents;
    }
}
