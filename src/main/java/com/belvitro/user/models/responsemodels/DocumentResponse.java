/*
 * Adds the documents list to the inherited success fields; Gson leaves the list null when the JSON
 * lacks the documents key.
 */
package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.Document;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The documents the rider must upload.
 */
public class DocumentResponse extends IsSuccessResponse {
    @SerializedName("documents")
    private List<Document> documents;

    public List<Document> getDocuments() {
        return documents;
    }
}
