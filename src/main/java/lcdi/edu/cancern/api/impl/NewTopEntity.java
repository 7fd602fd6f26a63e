/*
 * Plain serializable holder of public string fields describing one album entry with its links.
 */
package lcdi.edu.cancern.api.impl;

import java.io.Serializable;

public class NewTopEntity implements Serializable {
	public String albumPic;
	public String albumName;
	public String albumauthor;
	public String albumTime;
	public String albumUrl;
	public String albumauthorUrl;
}
