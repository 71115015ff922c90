/*
 * Holds four public strings filled by the constructor; Serializable, so instances can be written
 * with Java object streams.
 */
package org.jalvirex.redcat;

import java.io.Serializable;

public class DrivingLicense implements Serializable{
	public String profile, sno, ubdate, uvdate;
	
	public DrivingLicense(String profile_c, String sno_c, String ubdate_c, String uvdate_c) {
		profile = profile_c;
		sno = sno_c;
		ubdate = ubdate_c;
		uvdate = uvdate_c;
	}
}
