package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * One document of a person, sent in the list that PostPersonDocumentsRequest posts: the document
 * type, the part of the document, and the image as a Base64 JPEG with its file name.
 */
public class DocumentPayload implements Serializable {
    private Integer document_type_id;
    private Integer person_document_type_id;
    private String file_name;
    private String file;

    public void setDocument_type_id(Integer document_type_id) {
        this.document_type_id = document_type_id;
    }

    public void setPerson_document_type_id(Integer person_document_type_id) {
        this.person_document_type_id = person_document_type_id;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
