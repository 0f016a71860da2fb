/*
 * Formats hours, minutes and seconds as h:mm:ss, padding minutes and seconds below ten.
 */
package tallatro.puzzle.util;

public class DateUtils {

  public static String timeFromInt(int h, int m, int s) {
	  String tiempo = h + ":";
	  if(m < 10) {
		  tiempo += "0";
	  }
	  tiempo += m + ":";
	  if(s < 10) {
		  tiempo += "0";
	  }
	  tiempo += s;
	return tiempo;
  }
}
