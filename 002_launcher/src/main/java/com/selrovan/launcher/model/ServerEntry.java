package com.selrovan.launcher.model;

/**
 * Mutable server bean stored in servers.json; the no-argument constructor and getter/setter pairs
 * are what the JSON mapper uses.
 */
public class ServerEntry {
    /**
     * All fields start null until set. Nothing here keeps id unique or checks the address format.
     */
    private String id;
    private String name;
    private String address;
    private String versionNote;
    private String description;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getVersionNote() { return versionNote; }
    public void setVersionNote(String versionNote) { this.versionNote = versionNote; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
