/*
 * Represents one phone-number record: id, phone number, country, carrier, creation, modification
 * and last-use times, and a status. The constructor parses the status string into the Status enum.
 * Java serialization is customised: writeObject and readObject write and read the same fields in
 * one fixed order, as longs and modified-UTF strings, so the two methods must always change
 * together.
 */
package com.gartabex.data.impl;

import com.gartabex.data.Tptn;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class TptnImpl implements Tptn, Serializable {

    private String id;
    private long createdDate;
    private long lastModifiedDate;
    private String phoneNumber;
    private String country;
    private String carrier;
    private long lastUse;
    private Status status;

    public TptnImpl(String id, long createdDate, long lastModifiedDate, String phoneNumber,
                    String country, String carrier, long lastUse, String status) {
        super();
        this.id = id;
        this.createdDate = createdDate;
        this.lastModifiedDate = lastModifiedDate;
        this.phoneNumber = phoneNumber;
        this.country = country;
        this.carrier = carrier;
        this.lastUse = lastUse;
        // Status.valueOf needs the exact constant name and is case-sensitive. An unknown name
        // throws IllegalArgumentException, and null throws NullPointerException.
        this.status = Status.valueOf(status);

    }

    /**
     * Reads values in exactly writeObject's order: createdDate, lastModifiedDate, phoneNumber,
     * country, carrier, lastUse, status, id. No defaultReadObject is called, so the stream holds
     * only these eight values.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        createdDate = in.readLong();
        lastModifiedDate = in.readLong();
        phoneNumber = in.readUTF();
        country = in.readUTF();
        carrier = in.readUTF();
        lastUse = in.readLong();
        status = Status.valueOf(in.readUTF());
        id = in.readUTF();
    }

    /**
     * writeUTF throws NullPointerException on null and UTFDataFormatException above 65535 encoded
     * bytes, so every string field must be non-null to serialize.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(createdDate);
        out.writeLong(lastModifiedDate);
        out.writeUTF(phoneNumber);
        out.writeUTF(country);
        out.writeUTF(carrier);
        out.writeLong(lastUse);
        // Status is written in string form and parsed back with valueOf in readObject.
        out.writeUTF(status.toString());
        out.writeUTF(id);
    }

    @Override
    public String toString() {
        // Builds one "name value" line per field, each ending with a newline.
        StringBuilder builder = new StringBuilder();
        builder.append("id ");
        builder.append(id);
        builder.append("\n");
        builder.append("createdDate ");
        builder.append(createdDate);
        builder.append("\n");
        builder.append("lastModifiedDate ");
        builder.append(lastModifiedDate);
        builder.append("\n");
        builder.append("phoneNumber ");
        builder.append(phoneNumber);
        builder.append("\n");
        builder.append("country ");
        builder.append(country);
        builder.append("\n");
        builder.append("carrier ");
        builder.append(carrier);
        builder.append("\n");
        builder.append("lastUse ");
        builder.append(lastUse);
        builder.append("\n");
        builder.append("status ");
        builder.append(status);
        builder.append("\n");
        return builder.toString();
    }
    @Override
    public String getCarrier() {
        return carrier;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public long getCreatedDate() {
        return createdDate;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public long getLastModifiedDate() {
        return lastModifiedDate;
    }

    @Override
    public long getLastUse() {
        return lastUse;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
