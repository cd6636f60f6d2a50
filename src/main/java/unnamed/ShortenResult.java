/*
 * Holds the outcome of one shortening attempt: a success flag plus either the short URL or an
 * error message.
 */
package unnamed;

/**
 * Result container
 */
public class ShortenResult 
{

    public boolean success = false;
    public String shortUrl = "";
    public String errorMessage = "";

    /**
     * A default instance reports failure with an empty URL and an empty message.
     */
    public ShortenResult(){}

    public ShortenResult ( boolean success, String url, String error )
    {
        this.success = success;
        this.shortUrl = url;
        this.errorMessage = error;
    }
    
    /**
     * Each factory sets the field it does not use to "".
     */
    public static ShortenResult failure( final String err )
    {
        return new ShortenResult( false, "", err );
    }
    
    public static ShortenResult successOf( final String shortUrl )
    {
        return new ShortenResult( true, shortUrl, "" );
    }
}
