package com.gartadex.siloc.util.text;

import com.gartadex.siloc.ms.bruta.util.Format;

/**
 * The date formatting of the DAOs: dateToStr and the other helpers stand in Format.
 */
public class DateFormat extends Format {
}
