package peltaVel;

/**
 * This class represents a person of the metadata (author, editor or
 * speaker): name, company and email addresses.
 */
public class Person {

    private String name = null;

    private String company = null;

    private String[] email = null;

    /**
     * @return Returns the name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return Returns the company.
     */
    public String getCompany() {
        return this.company;
    }

    /**
     * @param company The company to set.
     */
    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * @return Returns the email addresses.
     */
    public String[] getEmail() {
        return this.email;
    }

    /**
     * @param email The email addresses to set.
     */
    public void setEmail(String[] email) {
        this.email = email;
    }
}
