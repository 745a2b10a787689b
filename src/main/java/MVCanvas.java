/*
 * Continuously fetches a JPEG over HTTP from an address built from the IP, port and camera name,
 * and draws it scaled and centered on an MIDP canvas. start() runs run() on a new thread, which
 * waits 100 ms and calls ImageView to download and decode one frame, repeating while frames arrive
 * and the thread field is set. ImageTest probes the "_s.jpg" name: if the server reports a content
 * length, the camera name gets a "_r.jpg" or "_s.jpg" suffix and rotation is enabled, otherwise
 * plain ".jpg". paint scales the latest frame to the current zoom size, and stop() ends the loop
 * and closes the shared stream and connection.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

public class MVCanvas extends Canvas implements Runnable
{	
    private Image		m_image;
    private ImageItem	m_imageItem; 
    /**
     * Set true once a frame of known length is read; it keeps run looping and hides the "Image
     * doesn't exist" caption, and is shared between the fetching thread and paint/stop.
     */
    private volatile boolean	m_bStartGetImg;

    private String		m_IP;
    /**
     * m_noSubCamName keeps the name without a suffix so ImageRotate can rebuild m_Cam.
     */
    private String		m_Port, m_Cam, m_noSubCamName;
		
 	private int         m_imageHeight = 120, m_imageWidth = 160;   // Image height and width

    private Image		scaledImage = null;
	private boolean		bHoriz_image = false;  // horizontal & vertical image display : false-vertical, true-horizontal image.
	
    /**
     * Set by ImageTest when the server reports a content length; only then does ImageRotate change
     * the name.
     */
    private boolean 	m_bVersion6_1;
	
    private volatile Thread	m_t;

	private Display display;
	
//- INITIALIZATION ---------------------------------------------------------
    public void SetIPAddress(String IP)
    {
        m_IP = IP;
    }
    
    /**
     * Sets the image size to the full screen size.
     */
	private void ZoomInImage(){						// Zoom in
		m_imageHeight = getHeight();
   		m_imageWidth = getWidth();
	}
	
	/**
     * Sets the image size back to 160x120.
     */
	private void ZoomOutImage(){					// Zoom out
		m_imageHeight = 120;
   		m_imageWidth = 160;
	}
	
    public void SetCam(String Cam)
    {
        m_Cam = Cam;
    
        m_noSubCamName = Cam;
    }
    
    public void SetPort(String Port)
    {
        m_Port = Port;
    }

    public MVCanvas()
    {    
    	m_bStartGetImg = false;   
    	
    	m_bVersion6_1 = false;
    }
	
    public void start() throws Exception
    {		
        try{
            m_t = new Thread(this);
            m_t.start ();
        }catch (Exception e){
            throw e;
        }
    }

    public void stop()
    {     
    	m_bStartGetImg = false;
    	// Clearing m_t makes run's loop condition false at its next check.
    	m_t = null;
        
		try{
			if(m_in != null)
			{
				m_in.close();
				
				m_in = null;
			}
			
			if(m_hc != null)
			{
				m_hc.close();
				
				m_hc = null;
			}		
		}catch(Exception e){
		}			
	}

    /**
     * Calls repaint after having changed member variable : m_imageWidth to current screen WIDTH, m_imageHeight to HEIGHT.
     */
    public void ZoomIn(){
    	m_imageWidth = getWidth();
    	m_imageHeight = getHeight();
    	
    	// Only the area of the new full-screen image, starting at the origin, is repainted.
    	repaint(0, 0, m_imageWidth, m_imageHeight);
	}

    /**
     * Calls repaint after having changed member variable : m_imageWidth to VM image WIDTH, m_imageHeight to HEIGHT.
     */
    public void ZoomOut(){
   		m_imageWidth = 160;
   		m_imageHeight = 120;
    	
    	// The whole screen is repainted because the smaller image no longer covers the old area.
    	repaint(0, 0, getWidth(), getHeight());
	}

    /**
     * Rotate the images.
     */
	public void ImageRotate(boolean horiz_image){
		if (m_bVersion6_1){
			if (horiz_image==true){
				bHoriz_image = horiz_image;
				// For example, camera "cam1" rotated gives "cam1_r.jpg", and unrotated gives
				// "cam1_s.jpg".
				m_Cam =  m_noSubCamName + "_r.jpg";}
			else {
				bHoriz_image = horiz_image;
				m_Cam =  m_noSubCamName + "_s.jpg";}			
		}
	}

	protected void paint (Graphics g)
	{
		int width = getWidth();  // width of the current screen
		int height = getHeight();  // height of the current screen
		
		g.setColor(0xFFFFFF);
		g.fillRect(0,0,width,height);
		
		scaledImage = null;
		
		try{
			// Before the first frame m_image is null, so scaling throws and the outer catch draws
			// "test..".
			scaledImage = scaleImage (m_image, m_imageWidth, m_imageHeight);
			
			int  imgWidth = scaledImage.getWidth();
			int  imgHeight = scaledImage.getHeight();
				
			// With a 240-pixel-wide screen and a 160-pixel image, imgX = (240-160)/2 = 40; abs
			// keeps the offset positive even when the image is larger.
			int  imgX = Math.abs(width - imgWidth)/2;		// Centralize!!!
			int  imgY = Math.abs(height - imgHeight)/2;		// Centralize!!!
			
			try{
				g.drawImage (scaledImage, imgX, imgY, 0);

				// A frame can still be drawn after stop has cleared the flag, so the caption is
				// overlaid.
				if(!m_bStartGetImg)
				{
				    g.drawString("Image doesn't exist", 0, 0, Graphics.TOP|Graphics.LEFT);	
				}
			
			}catch(IllegalArgumentException ire){						
			    g.drawString(ire.toString(), 0, 0, Graphics.TOP|Graphics.LEFT);
			}				
		}catch(Exception e){
		    g.drawString("test..", 0, 0, Graphics.TOP|Graphics.LEFT);
		}
	}
   
	DataInputStream m_in;
	HttpConnection m_hc;
	
	byte m_data[] = null;
	int  m_length;
	
	public void ImageTest() throws Exception
	{
		m_hc = null;
		m_in = null;
		
		// The probe only opens the connection to read its length and never reads the body.
		String url = m_IP+":"+m_Port+"/"+m_Cam+"_s.jpg";		
		
		m_hc = (HttpConnection) Connector.open(url);
		
		m_hc.setRequestMethod(HttpConnection.GET);
		
		m_hc.setRequestProperty("Content-Type",  "application/x-www-form-urlencoded");
		m_hc.setRequestProperty("Connection", "Keep-Alive");

	    m_data = null;

    	// getLength gives -1 when the response has no length header.
    	m_length = (int) m_hc.getLength();			
		if( m_length != -1){	// Content length is reported: version 6.1 firmware.
			m_bVersion6_1 = true;

			// Each call appends another suffix to m_Cam, so the probe is meant to run once before
			// the loop starts.
			if (bHoriz_image == true)  m_Cam=m_Cam+"_r.jpg";
			else m_Cam=m_Cam+"_s.jpg";
			} 
		else {  // Otherwise no content length is reported
			m_bVersion6_1 = false;
					m_Cam=m_Cam+".jpg";
		}		
	}

	private void ImageView() throws Exception
	{
		// The previous frame's stream and connection are closed before a new request is opened.
		if (m_in != null) m_in.close();
		if (m_hc != null) m_hc.close();
		m_hc = null;
		m_in = null;
		
		String url = m_IP+":"+m_Port+"/"+m_Cam;		
		
		m_hc = (HttpConnection) Connector.open(url);
		
		m_hc.setRequestMethod(HttpConnection.GET);
		
		m_hc.setRequestProperty("Content-Type",  "application/x-www-form-urlencoded");
		m_hc.setRequestProperty("Connection", "Keep-Alive");

	    m_data = null;

    	m_length = (int) m_hc.getLength();			
		// Without a length no body is read and the flag stays false, so run stops after this pass.
		if( m_length != -1){
    		m_data = new byte[m_length];

    		m_in = new DataInputStream(m_hc.openInputStream());

    		m_in.readFully(m_data);
    		m_bStartGetImg = true;			
		}
		    
		if( m_length > -1 ) m_image = Image.createImage(m_data, 0, m_length);

		repaint();
	}
	
    public void run () {
        try {
        	do {
        		// 100 ms pause between frame requests.
        		Thread.sleep(100);
        		ImageView();
        	} while (m_bStartGetImg && m_t != null);
        } catch (InterruptedException ioe) {	
        } catch(Exception e) {
        }
        // Reached when the loop ends or on any exception; stop releases resources, and the repaint
        // then shows the caption.
        stop();
        repaint();
    }

    /**
     * Nearest-neighbour scaling in two passes, columns into tmp and then rows into dst, stepping
     * through the source with 16.16 fixed-point positions.
     */
    public static Image scaleImage(Image src, int dstW, int dstH)
    {
       	 int srcW = src.getWidth();
       	 int srcH = src.getHeight(); 	
    	 Image tmp = Image.createImage(dstW, srcH);
    	 Graphics g = tmp.getGraphics();
    	 
    	 // For srcW 320 and dstW 160, delta = 2<<16 and pos starts at 1<<15, so destination
    	 // columns take source columns 0, 2, 4 and so on.
    	 int  delta = (srcW << 16) / dstW;
   	     int pos = delta/2;
   	     	for (int x = 0; x < dstW; x++){
   	            // The clip limits drawing to one column, and the offset places source column
   	            // pos>>16 at x.
   	            g.setClip(x, 0, 1, srcH);
   	            g.drawImage(src, x - (pos >> 16), 0, Graphics.LEFT | Graphics.TOP);
   	            pos += delta;
   	         }
    	 
    	 Image dst = Image.createImage(dstW, dstH);
    	 g = dst.getGraphics();
    	 
    	 	// The same stepping is applied vertically, copying one row of tmp per destination row.
    	 	delta = (srcH << 16) / dstH;
    	 	pos = delta/2;
   	     	for (int y = 0; y < dstH; y++){
   	            g.setClip(0, y, dstW, 1);
   	            g.drawImage(tmp, 0, y - (pos >> 16), Graphics.LEFT | Graphics.TOP);
   	            pos += delta;
   	         }
   	return dst;
    }
    
}
