/*
 * Groups several account payload types as static nested classes of an otherwise empty outer class.
 * RegisterUser holds registration fields, and UserProfileFull extends it with profile fields and
 * copies the combined set through an Android Parcel. LoginUser, UserSecure and Pin are plain
 * holders. Most fields are public and accessed directly.
 */
package com.quarator.emr.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class User {

	public static class RegisterUser extends BaseEntity {
		public long id;
		public String username; 
		public String firstName;
		public String lastName;
		public String phonecell;
		public String email;
		public String password;
		public byte authorized; //authenticated
		public String pin;

		/**
		 * Leaves strings null and id 0, unlike the three-argument constructor, which sets the
		 * unset strings to empty.
		 */
		public RegisterUser() {

		}

		/**
		 * Only phonecell, password and pin carry data; the other strings become empty rather than
		 * null, and authorized stays 0.
		 */
		public RegisterUser(String phonecell, String password, String pin) {
			this.phonecell = phonecell;
			this.password = password;
			this.pin = pin;
			this.username = "";
			this.email = "";
			this.firstName = "";
			this.lastName = "";
			this.id = 0;
			}
	}

	public static class LoginUser extends BaseEntity {

		public String username;
		public String password;

		public LoginUser(String username, String password) {
			this.username = username;
			this.password = password;
		}
	}

	public static class UserSecure extends BaseEntity {
		public long id;
		public String username;
		public String password;
		public String oldPassword;
		public String salt;
		public String pin;

		public UserSecure() {

		}

		public UserSecure(long id, String username, String password,
				String oldPassword, String salt, String pin) {
			this.id = id;
			this.username = username;
			this.password = password;
			this.oldPassword = oldPassword;
			this.salt = salt;
			this.pin = pin;
		}
	}

	/**
	 * Inherits id, username, names, phonecell, email, password, authorized and pin from
	 * RegisterUser and adds profile fields; qrcodeUrl and groups are private and reached only
	 * through their getters and setters.
	 */
	public static class UserProfileFull extends RegisterUser implements Parcelable {
		public String organization ;
		public String address ;
		public String city ;
		public String state ;
		public String zip ;
		public String workPhone ;
		public String fax ;
		public String gender;
		public String title;
		public String specialty;
		public String upin;
		public String stateLicenseNumber;
		public String info;
		public String test;
		public String department;
		public String treatDisease;
		public String avatarUrl;//头像地址
		private String qrcodeUrl;//二维码地址
		private String groups;
		
		public String getGroups() {
			return groups;
		}

		public void setGroups(String groups) {
			this.groups = groups;
		}

		public String getAvatarUrl() {
			return avatarUrl;
		}

		public void setAvatarUrl(String avatarUrl) {
			this.avatarUrl = avatarUrl;
		}

		/**
		 * Goes through RegisterUser's three-argument constructor, so the inherited text fields
		 * start empty while every profile field starts null.
		 */
		public UserProfileFull(String phonecell, String password, String pin) {
			super(phonecell, password, pin);
		}

		public UserProfileFull() {
			super();
		}

		/**
		 * Android looks up this public static field by name; createFromParcel delegates to the
		 * Parcel constructor and newArray only allocates an array of nulls.
		 */
		public static final Creator<UserProfileFull> CREATOR = new Creator<UserProfileFull>() {
	        public UserProfileFull createFromParcel(Parcel source) {
	            return new UserProfileFull(source);
	        }

	        public UserProfileFull[] newArray(int size) {
	            return new UserProfileFull[size];
	        }
	    };
	    
		/**
		 * Implicitly runs RegisterUser's no-argument constructor first, then reads the inherited
		 * fields and the profile fields in the same order writeToParcel writes them. The two
		 * methods must change together, or values land in the wrong fields.
		 */
		public UserProfileFull(Parcel source) {
				this.id = source.readLong();
				this.username = source.readString();
				this.password = source.readString();
				this.firstName = source.readString();
				this.lastName = source.readString();
				this.phonecell = source.readString();
				this.email = source.readString();
				this.pin = source.readString();
				// authorized uses the byte form on both sides, matching its byte type.
				this.authorized = source.readByte();
				this.organization = source.readString();
				this.address = source.readString();
				this.city = source.readString();
				this.state = source.readString();
				this.zip = source.readString();
				this.workPhone = source.readString();
				this.fax = source.readString();
				this.gender = source.readString();
				this.title = source.readString();
				this.specialty = source.readString();
				this.upin = source.readString();
				this.stateLicenseNumber = source.readString();
				this.info = source.readString();
				this.test = source.readString();
				this.department = source.readString();
				this.treatDisease = source.readString();
				this.avatarUrl = source.readString();
				this.qrcodeUrl = source.readString();
				this.groups = source.readString();
		}
	    @Override
	    public int describeContents() {
	        // Zero because no field holds a file descriptor.
	        return 0;
	    }

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(id);
			dest.writeString(username);
			dest.writeString(password);
			dest.writeString(firstName);
			dest.writeString(lastName);
			dest.writeString(phonecell);
			dest.writeString(email);
			dest.writeString(pin);
			dest.writeByte(authorized);
			dest.writeString(organization);
			dest.writeString(address);
			dest.writeString(city);
			dest.writeString(state);
			dest.writeString(zip);
			dest.writeString(workPhone);
			dest.writeString(fax);
			dest.writeString(gender);
			dest.writeString(title);
			dest.writeString(specialty);
			dest.writeString(upin);
			dest.writeString(stateLicenseNumber);
			dest.writeString(info);
			dest.writeString(test);
			dest.writeString(department);
			dest.writeString(treatDisease);
			dest.writeString(avatarUrl);
			dest.writeString(qrcodeUrl);
			dest.writeString(groups);
		}

		public String getQRCodeUrl() {
			return qrcodeUrl;
		}

		public void setQRCodeUrl(String qrcodeUrl) {
			this.qrcodeUrl = qrcodeUrl;
		}

	}

	public static class Pin extends BaseEntity implements Serializable{
		/**
		 * Fixed so that serialized Pin objects stay readable after compatible class changes.
		 */
		private static final long serialVersionUID = 4314025804521360904L;
		public String pin;
	}
}
