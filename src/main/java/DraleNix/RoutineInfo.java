package DraleNix;

import java.util.Vector;

/**
 * Routine metadata holder. Every string starts as an empty string rather than null, but setters
 * store null as given.
 */
public class RoutineInfo {
    private byte[] payload = Defaults.EMPTY_BYTES;

    /**
     * Starts at 0, and setStatus accepts any int without checking.
     */
    private int status = 0;
    private String name = "";
    private String returnType = "";
    private String schema = "";
    private String language = "";
    private String body = "";
    private String remarks = "";
    private String specificName = "";
    private String author = "";
    private String version = "";
    private String category = "";
    private String tags = "";
    private String note = "";
    private String source = "";
    /**
     * Stays false until setDeterministic is called.
     */
    private boolean deterministic = false;

    /**
     * Raw Vector, so element types are not checked here.
     */
    private Vector parameters = new Vector();

    /**
     * Package-private, so only classes in DraleNix create instances.
     */
    RoutineInfo() {
    }

    /**
     * Gets the payload bytes.
     *
     * @return The byte array.
     */
    public byte[] getPayload() {
        // Returns the stored array itself, so changes made by the caller show in this object.
        return payload;
    }

    /**
     * Sets the payload bytes.
     *
     * @param payload The byte array.
     */
    public void setPayload(byte[] payload) {
        // Stores what ByteArrays.copy returns rather than the caller's reference.
        this.payload = ByteArrays.copy(payload);
    }

    /**
     * Gets the name of the function.
     *
     * @return The name of the function.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the function.
     *
     * @param name The name of the function.
     */
    public void setName(String name) {
        // No check is made, so a null or empty name is stored as given.
        this.name = name;
    }

    /**
     * Gets the return type of the function.
     *
     * @return The return type of the function.
     */
    public String getReturnType() {
        return returnType;
    }

    /**
     * Sets the return type of the function.
     *
     * @param returnType The return type of the function.
     */
    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    /**
     * Gets the parameters of the function.
     *
     * @return Vector of parameter objects.
     */
    public Vector getParameters() {
        // Returns the live vector, so adding to it changes this object's parameters.
        return parameters;
    }

    /**
     * Sets the parameters of the function.
     *
     * @param parameters The collection of parameter objects.
     */
    public void setParameters(Vector parameters) {
        // Keeps the caller's vector itself, so later changes by the caller show here. A null is
        // stored as given.
        this.parameters = parameters;
    }

    /**
     * Gets the name of the parent schema to which the function belongs.
     *
     * @return The name of the parent schema.
     */
    public String getSchema() {
        return schema;
    }

    /**
     * Sets the name of the parent schema to which the function belongs.
     *
     * @param schema The name of the parent schema.
     */
    public void setSchema(String schema) {
        this.schema = schema;
    }

    /**
     * Gets the name of the programming language of the function.
     *
     * @return The programming language name.
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the name of the programming language of the function.
     *
     * @param language The programming language name.
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Gets the body of the function.
     *
     * @return The body of the function.
     */
    public String getBody() {
        return body;
    }

    /**
     * Sets the body (definition) of the function.
     *
     * @param body The body (definition) of the function.
     */
    public void setBody(String body) {
        // Stored verbatim, with no trimming or parsing.
        this.body = body;
    }

    /**
     * Gets the status of the function.
     *
     * @return The status of the function.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sets the status of the function.
     *
     * @param status The status of the function.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Gets the description of the function.
     *
     * @return The description of the function.
     */
    public String getRemarks() {
        return remarks;
    }

    /**
     * Sets the description of the function.
     *
     * @param remarks The description of the function.
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Gets the specific name of the function.
     *
     * @return The specific name of the function.
     */
    public String getSpecificName() {
        return specificName;
    }

    /**
     * Sets the specific name of the function.
     *
     * @param specificName The specific name of the function.
     */
    public void setSpecificName(String specificName) {
        this.specificName = specificName;
    }

    /**
     * Gets the author of the function definition.
     * @return The author of the function definition.
     */
    public String getAuthor() {
        return author;
    }

    /**
     * Sets the author of the function definition.
     * @param author The author of the function definition.
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Gets the version number of the function definition.
     * @return The version number of the function definition.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the version number of the function definition.
     * @param version The version number of the function definition.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Gets the category of the function definition.
     * @return The category of the function definition.
     */
    public String getCategory() {
        return category;
    }

    /**
     * Sets the category of the function definition.
     * @param category The category of the function definition.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Gets the tags of the function definition.
     * @return The tags of the function definition.
     */
    public String getTags() {
        return tags;
    }

    /**
     * Sets the tags of the function definition.
     * @param tags The tags of the function definition.
     */
    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Gets the source of the function definition.
     * @return The source of the function definition.
     */
    public String getSource() {
        return source;
    }

    /**
     * Sets the source of the function definition.
     * @param source The source of the function definition.
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Gets the note of the function definition.
     * @return The note of the function definition.
     */
    public String getNote() {
        return note;
    }

    /**
     * Sets the note of the function definition.
     * @param note The note of the function definition.
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Gets the deterministic flag of the function definition.
     * @return The deterministic flag of the function definition.
     */
    public boolean isDeterministic() {
        return deterministic;
    }

    /**
     * Sets the deterministic flag of the function definition.
     * @param deterministic The deterministic flag of the function definition.
     */
    public void setDeterministic(boolean deterministic) {
        this.deterministic = deterministic;
    }
}
