/*
 * Parcelable author record holding name, contact and profile strings plus nested Link, Publication
 * and Image objects, so authors can travel in Android parcels, for example inside a Post's authors
 * list.
 */
package com.ixnovan.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Author implements Parcelable{
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
	 * field means changing both methods together; otherwise later values are read into the wrong
	 * fields.
	 */
	private Author(Parcel p_in){
		name = p_in.readString();
		email = p_in.readString();
		twitter = p_in.readString();
		title = p_in.readString();
		bio = p_in.readString();
		company = p_in.readString();
		link = p_in.readParcelable(Link.class.getClassLoader());
		publication = p_in.readParcelable(Publication.class.getClassLoader());
		image = p_in.readParcelable(Image.class.getClassLoader());
	}
	
	// api
	public Author clone(){
		// Makes a shallow copy: the strings are immutable, but link, publication and image are the
		// same objects as in the source, so changing one through the copy also changes the
		// original.
		Author data = new Author();
		data.name = name;
		data.email = email;
		data.twitter = twitter;
		data.title = title;
		data.bio = bio;
		data.company = company;
		data.link = link;
		data.publication = publication;
		data.image = image;
		return data;
	}
	
	
	// parcelable
	@Override
	public int describeContents() {
		// Zero declares that the parcel holds no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel p_out, int p_flags) {
		p_out.writeString(name);
		p_out.writeString(email);
		p_out.writeString(twitter);
		p_out.writeString(title);
		p_out.writeString(bio);
		p_out.writeString(company);
		p_out.writeParcelable(link, p_flags);
		p_out.writeParcelable(publication, p_flags);
		p_out.writeParcelable(image, p_flags);
	}

    /**
     * Android rebuilds Authors from a parcel through this creator, which calls the private parcel
     * constructor.
     */
    public static final Parcelable.Creator<Author> CREATOR
            = new Parcelable.Creator<Author>() {
        public Author createFromParcel(Parcel in) {
            return new Author(in);
        }

        public Author[] newArray(int size) {
        	return new Author[size];
        }
    };
    
	// properties
	public String name;
	public String email;
	public String twitter;
	public String title;
	public String bio;
	public String company;
	public Link link;
	public Publication publication;
	public Image image;

	public Author(){};
}
