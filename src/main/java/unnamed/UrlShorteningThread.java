/*
 * Background worker that runs one shortening job described by a ShorteningProgress and then calls
 * its finish. In investigate mode it scans the text for URL-like words, shortens each one, records
 * the successes in progress.results and swaps them into the text, keeping only the first error.
 * Otherwise it shortens the single long URL, fetching the page title either before shortening, to
 * use as the custom URL, or after it. Before each slow step it sets the status text on the
 * progress and posts the worker to its handler so the display can update.
 */
package unnamed;

import com.talnorel.apps.urly.ShorteningProgress;

import java.util.ArrayList;
import java.util.Map;

public class UrlShorteningThread extends Thread
{
    final ShorteningProgress progress;

    public UrlShorteningThread( final ShorteningProgress progress )
    {
        super();
        this.progress = progress;
    }

    @Override
    public void run()
    {
        if( ShorteningProgress.isInvestigate( progress ) )
        {
            try
            {
                // Splits on a single space, newline or tab, so runs of whitespace give empty
                // strings, which the length check below skips; "a  b" gives "a", "", "b".
                final String[] strings = ShorteningProgress.getInvestigatedText( progress ).split( "( |\n|\t)" );
                final ArrayList<String> urls = new ArrayList<String>( 4 );
                if( strings != null && strings.length > 0 )
                {
                    for( final String s : strings )
                    {
                        if( s.length() > 0 &&
                            ( s.startsWith( "http://" ) || s.startsWith( "https://" ) || 
                              ( s.startsWith( "www." ) && ( s.length() > 6 ) && ( s.indexOf( "." ) != s.lastIndexOf( "." ) ) ) ) )
                        {
                            String element = s;
                            if( element.endsWith( "." ) || element.endsWith( "!" ) ||
                                element.endsWith( ":" ) || element.endsWith( "," ) )
                            {
                                element = element.substring( 0, ( element.length() - 1 ) );
                            }
                            urls.add( element );
                        }
                    }
                    // shorten
                    final int urlCount = urls.size();
                    if( urlCount > 0 )
                    {
                        // r starts as a default failed result and is overwritten by each shorten
                        // call.
                        ShortenResult r = new ShortenResult();
                        for( int i = 0; i < urlCount; i++ )
                        {
                            final String longUrl = urls.get( i ) ;
                            // In this mode the custom URL and the password are passed as empty
                            // strings, unlike the single-URL path below.
                            r = UrlShortener.shorten( longUrl, "", ShorteningProgress.getSelectedService( progress ),
                                                      ShorteningProgress.getApiUsername( progress ), ShorteningProgress.getApiKey( progress ), ShorteningProgress.hasCredentials( progress ),
                                                      "", ShorteningProgress.getUserAgent( progress ) );
                            if( r.success )
                            {
                                progress.results.put( longUrl, r.shortUrl );
                            }
                            else
                            {
                                // Only the first error message is kept; later failures do not
                                // overwrite it.
                                if( ShorteningProgress.getError( progress ).length() == 0 )
                                {
                                    ShorteningProgress.setError( progress, r.errorMessage );
                                }
                            }
                        }
                        // replace
                        if( progress.results.size() > 0 )
                        {
                            for( Map.Entry<String,String> entry : progress.results.entrySet() )
                            {
                                // String.replace changes every occurrence of the long URL in the
                                // text, including one that appears inside a longer URL.
                                ShorteningProgress.setInvestigatedText( progress, ShorteningProgress.getInvestigatedText( progress ).replace( entry.getKey(), entry.getValue() ) );
                            }
                        }
                    }
                }
            }
            catch( Exception ex )
            {
                // An exception ends investigate mode early; any results and text replacements made
                // so far stay, and finish still runs.
                ex.printStackTrace();
            }
        }
        // shorten mode
        else
        {
            // page title
            if( ShorteningProgress.isCloudAppPageTitles( progress ) )
            {
                // When isCloudAppPageTitles is set, the title is fetched before shortening and
                // then stored as the custom URL that shorten receives.
                ShorteningProgress.setDisplayText( progress, ShorteningProgress.getPageTitleMessage( progress ) );
                progress.handler.post( progress.worker );

                ShorteningProgress.setPageTitle( progress, WebUtils.fetchPageTitle( ShorteningProgress.getLongUrl( progress ), "URLy_ShorteningProgress", ShorteningProgress.getUserAgent( progress ) ) );

                // check custom URL
                ShorteningProgress.setCustomUrl( progress, ShorteningProgress.getPageTitle( progress ) );
            }

            // try
            try
            {
                ShorteningProgress.setDisplayText( progress, ShorteningProgress.getProgressMessage( progress ) );
                progress.handler.post( progress.worker );

                // Any exception from shorten is swallowed, so this call sets no result data.
                ShorteningProgress.setResultData( progress, UrlShortener.shorten( ShorteningProgress.getLongUrl( progress ), ShorteningProgress.getCustomUrl( progress ), ShorteningProgress.getSelectedService( progress ), ShorteningProgress.getApiUsername( progress ), ShorteningProgress.getApiKey( progress ), ShorteningProgress.hasCredentials( progress ), ShorteningProgress.getPassword( progress ), ShorteningProgress.getUserAgent( progress ) ) );
            }
            catch( Exception ex )
            {
                // silent
            }

            // page title
            if( ShorteningProgress.isFetchPageTitle( progress ) && !ShorteningProgress.isCloudAppPageTitles( progress ) && !ShorteningProgress.getSelectedService( progress ).equals( "tinysong.com" ) )
            {
                // The title is fetched after shortening only when it was requested, was not
                // already fetched above, and the service is not tinysong.com.
                ShorteningProgress.setDisplayText( progress, ShorteningProgress.getPageTitleMessage( progress ) );
                progress.handler.post( progress.worker );

                progress.handler.post( progress.worker );

                // fetch
                ShorteningProgress.setPageTitle( progress, WebUtils.fetchPageTitle( ShorteningProgress.getLongUrl( progress ), "URLy_ShorteningProgress", ShorteningProgress.getUserAgent( progress ) ) );
            }
        }

        // Runs after both modes, including when an exception was caught in either one.
        progress.finish();
    }

}
