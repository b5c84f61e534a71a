/*
 * Carries every field one content block can set. TravelContentRepository fills the fields by
 * reflection on their names, so renaming a field changes the file keys it accepts. Besides getters
 * and setters it offers a shallow clone, a position check that treats 0,0 as none, the map
 * position used for clustering, and a formatted distance.
 */
package com.wellatix.android.guide.tlc;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.wellatix.android.guide.helper.LocationHelper;

import java.io.Serializable;

/**
 * One entry of a .tlc content file: a menu entry, a place, a picture, a tab bar button.
 * The field names are the keys of the file format (see TravelContentRepository).
 */
public class TravelItem implements Serializable, Cloneable, ClusterItem {

	private static final long serialVersionUID = 1L;

	private String headline;
	private String cat;
	private String description;
	private String type;
	/**
	 * Filled from one line split at "|", and null when the key is absent; the same holds for
	 * contents and codes.
	 */
	private String[] types;
	private String screentype;
	private String presentAction;
	private String content;
	private String[] contents;
	private String code;
	private String[] codes;
	private String contentcode;
	private String image;
	private String icon;
	private String slideshow;
	private String filename;
	private String author;
	private String eventdate;
	private String phone;
	private String email;
	private String website;
	private String bookingWebsite;
	private String contactData;
	/**
	 * Boxed, so an absent coordinate stays null; hasLocation relies on that.
	 */
	private Double latitude;
	private Double longitude;
	/**
	 * Primitive, so an absent key means false.
	 */
	private boolean around;
	/**
	 * Set by the parser to the base name of the file or resource the item came from.
	 */
	private String sourceFile;
	private String fromForPinn;
	/**
	 * Starts at 0, so getDistanceFormatted shows a zero distance until one is set. Being an
	 * Integer, it is never filled from files.
	 */
	private Integer distanceInMetre = 0;

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable in practice because the class implements Cloneable; it is rethrown
			// unchecked so callers need no try.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * true when the item has a position (0,0 counts as none)
	 */
	public boolean hasLocation() {
		// Example: latitude 0 with longitude 0 gives false, latitude 0 with longitude 13.4 gives
		// true, and a missing longitude gives false.
		return latitude != null && longitude != null && (latitude.doubleValue() != 0 || longitude.doubleValue() != 0);
	}

	/**
	 * the item's position on the online map (it is clustered there); needs a location
	 */
	@Override
	public LatLng getPosition() {
		// Unboxing throws NullPointerException when a coordinate is missing, so call it only where
		// hasLocation is true.
		return new LatLng(latitude, longitude);
	}

	public String getDistanceFormatted() {
		// A null distance is shown as 0; the formatting itself is done by
		// LocationHelper.formatMeters.
		return LocationHelper.formatMeters(distanceInMetre == null ? 0 : distanceInMetre);
	}

	public Integer getDistanceInMetre() { return distanceInMetre; }
	public void setDistanceInMetre(Integer distanceInMetre) { this.distanceInMetre = distanceInMetre; }

	public String getHeadline() { return headline; }
	public void setHeadline(String headline) { this.headline = headline; }
	public String getCat() { return cat; }
	public void setCat(String cat) { this.cat = cat; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String[] getTypes() { return types; }
	public void setTypes(String[] types) { this.types = types; }
	public String getScreentype() { return screentype; }
	public void setScreentype(String screentype) { this.screentype = screentype; }
	public String getPresentAction() { return presentAction; }
	public void setPresentAction(String presentAction) { this.presentAction = presentAction; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String[] getContents() { return contents; }
	public void setContents(String[] contents) { this.contents = contents; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String[] getCodes() { return codes; }
	public void setCodes(String[] codes) { this.codes = codes; }
	public String getContentcode() { return contentcode; }
	public void setContentcode(String contentcode) { this.contentcode = contentcode; }
	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }
	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }
	public String getSlideshow() { return slideshow; }
	public void setSlideshow(String slideshow) { this.slideshow = slideshow; }
	public String getFilename() { return filename; }
	public void setFilename(String filename) { this.filename = filename; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getEventdate() { return eventdate; }
	public void setEventdate(String eventdate) { this.eventdate = eventdate; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getWebsite() { return website; }
	public void setWebsite(String website) { this.website = website; }
	public String getBookingWebsite() { return bookingWebsite; }
	public void setBookingWebsite(String bookingWebsite) { this.bookingWebsite = bookingWebsite; }
	public String getContactData() { return contactData; }
	public void setContactData(String contactData) { this.contactData = contactData; }
	public Double getLatitude() { return latitude; }
	/**
	 * Takes a primitive, so no setter can put a coordinate back to null.
	 */
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public Double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public boolean isAround() { return around; }
	public void setAround(boolean around) { this.around = around; }
	public String getSourceFile() { return sourceFile; }
	public void setSourceFile(String sourceFile) { this.sourceFile = sourceFile; }
	public String getFromForPinn() { return fromForPinn; }
	public void setFromForPinn(String fromForPinn) { this.fromForPinn = fromForPinn; }

	@Override
	public String toString() {
		// Adapters that rely on toString show the headline, which may be null.
		return headline;
	}
}
