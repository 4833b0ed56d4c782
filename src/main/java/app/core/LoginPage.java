/*
 * Holds the resource ids and tracking name of one intro page as final fields; being Serializable,
 * a page can be stored in a Bundle or Intent.
 */
package app.core;

import java.io.Serializable;

/**
 * One intro page of the login screen: title, description and image resources, and the screen name
 * it is tracked under (null for none).
 */
public final class LoginPage implements Serializable {
    public final int title;
    public final int description;
    public final int imageResource;
    public final String trackingName;

    public LoginPage(int title, int description, int imageResource, String trackingName) {
        this.title = title;
        this.description = description;
        this.imageResource = imageResource;
        this.trackingName = trackingName;
    }
}
