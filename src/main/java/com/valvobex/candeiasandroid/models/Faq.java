/*
 * FAQ item with a question, an answer, a status, a department, a target client, a service-request
 * flag and a subject, plus searchable text built from the question and the answer.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Faq extends SerializableEntity<Faq> implements Serializable {
    private Integer id;
    private String target_client;
    private String question;
    private String response;
    private String status;
    private String department;
    /**
     * The service-request permission is kept as a string, not a boolean.
     */
    private String allow_service_request;
    private SubjectFaq subject;

    public Faq() {
        super(Faq.class);
    }

    public Integer getId() {
        return id;
    }

    public String getTarget_client() {
        return target_client;
    }

    public String getQuestion() {
        return question;
    }

    public String getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    public String getDepartment() {
        return department;
    }

    public SubjectFaq getSubject() {
        return subject;
    }

    /**
     * Returns an empty string whatever the field values are.
     */
    @Override
    public String toString() {
        return "";
    }

    /**
     * Joins question and response with no separator between them; a null field appears as the text
     * "null", which is how Java string concatenation handles null.
     */
    public String getSearchTerms(){
        return question + response;
    }

    public String getAllow_service_request() {
        return allow_service_request;
    }
}
