/*
 * Holds one required document. Because it extends IsSuccessResponse, the same class also serves as
 * the whole parsed answer to an upload. The two boolean flags tell which extra inputs the document
 * asks for. The setters store the picture, code, expiry and upload state on the parsed object, and
 * every other field is read-only.
 */
package com.belvitro.user.models.datamodels;

import com.belvitro.user.models.responsemodels.IsSuccessResponse;

import com.google.gson.annotations.SerializedName;

/**
 * A document the rider must upload, with what it needs (a unique code, an expiry date) and what
 * was uploaded. The upload answer is one too, with whether all of the rider's documents are now
 * uploaded.
 */
public class Document extends IsSuccessResponse {
    @SerializedName("_id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("document_picture")
    private String documentPicture;
    /**
     * When this is false, uniqueCode has no use for this document.
     */
    @SerializedName("is_unique_code")
    private boolean isUniqueCode;
    @SerializedName("unique_code")
    private String uniqueCode;
    /**
     * The same holds for the expiry date: expiredDate matters only when this flag is true.
     */
    @SerializedName("is_expired_date")
    private boolean isExpiredDate;
    @SerializedName("expired_date")
    private String expiredDate;
    /**
     * Both upload flags are ints as sent. isUploaded belongs to this one document, and
     * isDocumentUploaded is the all-documents flag from the upload answer.
     */
    @SerializedName("is_uploaded")
    private int isUploaded;
    @SerializedName("is_document_uploaded")
    private int isDocumentUploaded;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDocumentPicture() {
        return documentPicture;
    }

    public void setDocumentPicture(String documentPicture) {
        this.documentPicture = documentPicture;
    }

    /**
     * The getter keeps a doubled Is prefix, which comes from the field name.
     */
    public boolean isIsUniqueCode() {
        return isUniqueCode;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public boolean isIsExpiredDate() {
        return isExpiredDate;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public int getIsDocumentUploaded() {
        return isDocumentUploaded;
    }
}
