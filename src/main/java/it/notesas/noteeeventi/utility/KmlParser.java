/*
 * Downloads a KML document for one route id and parses it with SAX, with this object acting as its
 * own content handler. startElement raises a flag for name, coordinates or color. characters uses
 * that flag to log the name, buffer coordinate text or set the current route's color. When
 * coordinates close, endElement turns the buffer into LatLng points, attaches them to the current
 * route and appends it to the list. getData runs the whole download and parse. Because the list is
 * created only in the constructor, calling getData twice appends the routes a second time.
 */
package it.notesas.noteeeventi.utility;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import it.notesas.noteeeventi.item.KmlRoute;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class KmlParser extends DefaultHandler{
	private String kmlUrl;
	private boolean isFolderName = false;
    private boolean isFolderCoordinates = false;
    private boolean isFolderColor = false;
    /**
     * Text for one element can arrive in several characters callbacks, so it is collected here and
     * parsed only when the element ends.
     */
    private StringBuilder coordinates = new StringBuilder();
	private KmlRoute route;
    /**
     * Holds one entry per coordinates element, in document order.
     */
    private ArrayList<KmlRoute> routeList;
	
	
	/**
	 * Only builds the request address; nothing is fetched until getData runs.
	 */
	public KmlParser(int id){
		this.kmlUrl = "http://routes.example/getkml?route_id="+ id;
		routeList = new ArrayList<KmlRoute>();
	}

	@Override
    public void startDocument()
    {
        // Called when the document parsing is started    
        Log.i("XMLParser ", "Start of XML document");
    }

    @Override
    public void endDocument()
    {
        Log.i("XMLParser", "End of XML document");
    }

    @Override
    public void startElement(String uri, String name, String qName,
                             Attributes atts)
    {
        // Called when a new XML node is started 
        if (qName.equals("name"))
        {
            // A new route starts with its name
        	isFolderName = true;
 	    	// Each name element starts a fresh route, and a color read after it is stored on that
 	    	// route.
 	    	route = new KmlRoute();
        } 
        else if (qName.equals("coordinates")){
        	isFolderCoordinates = true;
        }
        else if (qName.equals("color")){
        	isFolderColor = true;
        }
        
    }

    @Override
    public void endElement(String uri, String name, String qName)
    {
    	// Called at the end of an XML item
        if (qName.equals("name"))
        {
        	isFolderName = false;
        }
        else if (qName.equals("color")){
        	isFolderColor = false;
        }
        else if(qName.equals("coordinates"))
        {
       	    // Each "lng,lat" token becomes one LatLng, e.g. "12.5,41.9"
       	    // gives LatLng(41.9, 12.5).
       	    ArrayList<LatLng> geopoints = new ArrayList<LatLng>();
    	    Double lat;
    	    Double lng = null;
    	    StringBuilder str = new StringBuilder();
        	isFolderCoordinates = false;
        	// Coordinates come as "lng,lat" pairs separated by whitespace
        	coordinates.append(' '); // so the last pair ends as the others do
    		for(int i=0; i < coordinates.length(); i++) {
    		    if(coordinates.charAt(i) == ',') {
    		       // The text before a comma is the longitude; str is reset so that it collects
    		       // the latitude next.
    		       lng = Double.valueOf(str.toString());
    		       str = new StringBuilder();
    		    }  else if(Character.isWhitespace(coordinates.charAt(i))) {
    		       // Leading, trailing or repeated whitespace ends no pair.
    		       if (str.length() == 0) continue;
    		       lat = Double.valueOf(str.toString());
    		       // The pair is complete once the latitude has been read, so a point is added for
    		       // every non-empty whitespace-ended token.
    		       geopoints.add(new LatLng(lat, lng));
    		       str = new StringBuilder();
    		    } else {
    		       str.append(coordinates.charAt(i));
    		    }
    		}
        	route.points = geopoints;
        	routeList.add(route);
        	// The finished route is already in the list, so this new object stops later color text
        	// from changing it.
        	route = new KmlRoute();
        	// Emptied so that the next coordinates element is parsed on its own.
        	coordinates = new StringBuilder();	
        } 
        else if (qName.equals("kml"))
        {
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
         // The name is only logged and is never stored on the route.
         if (isFolderName){
        	Log.i("KmlParser", "route name: " + new String(ch, start, length));
         }
         else if (isFolderCoordinates){
        	 coordinates.append(ch, start, length);
         }
         else if (isFolderColor) {
        	 // The color is kept as raw text, exactly as it appears in the document.
        	 route.color = new String(ch, start, length);
         }
    }
 
    public ArrayList<KmlRoute> getData(){
    	URL xmlURL = null;
    	URLConnection xmlConn = null;
        InputStreamReader xmlStream = null;
        BufferedReader xmlBuff = null;
        
        try
        {
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
   	    SAXParserFactory parseFactory = SAXParserFactory.newInstance();
   	    SAXParser xmlParser = parseFactory.newSAXParser();
   	    XMLReader xmlIn = xmlParser.getXMLReader();
   	    // If the reader rejects these features, the failure is only logged and parsing goes ahead.
   	    try {
   	        xmlIn.setFeature("http://xml.org/sax/features/external-general-entities", false);
   	        xmlIn.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
   	    } catch (SAXException fe) {
   	        Log.w("KmlParser", "External entities not configurable " + fe.getMessage());
   	    }
   	    // The handler must be registered before parse, or the callbacks would never reach this
   	    // object.
   	    xmlIn.setContentHandler(this); 
        xmlURL = new URL(kmlUrl);
        xmlConn = xmlURL.openConnection();
        xmlStream = new InputStreamReader(xmlConn.getInputStream());
        xmlBuff = new BufferedReader(xmlStream);
        // Parsing and all handler callbacks run on the calling thread, so on Android this method
        // must not run on the main thread.
        xmlIn.parse(new InputSource(xmlBuff));
                
        } catch (SAXException se) {
        // Errors are only logged, so the caller still gets whatever routes were collected before
        // the failure, possibly none.
        Log.e("AndroidTestsActivity", "SAX Error " + se.getMessage());
        } catch (IOException ie) {
        Log.e("AndroidTestsActivity", "Input Error " + ie.getMessage());
        } catch (Exception oe) {
        Log.e("AndroidTestsActivity", "Unspecified Error " + oe.getMessage());
        } finally {
        // Closing the buffered reader also closes the connection's stream; a failure to close is
        // ignored.
        try { if (xmlBuff != null) xmlBuff.close(); } catch (IOException ce) { }
        }
		return routeList;
    	
    }


}
