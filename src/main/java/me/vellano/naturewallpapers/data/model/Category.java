package me.vellano.naturewallpapers.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A category of the start screen: its name and the gallery (sub) it fetches.
 */
public class Category implements Parcelable {
	private final String name;
	private final String sub;

	public Category(String name, String sub) {
		this.name = name;
		this.sub = sub;
	}

	public String getName() {
		return name;
	}

	public String getSub() {
		return sub;
	}

	/**
	 * Reads a JSON array of {"name", "sub"} objects. Text that is not such an array gives the
	 * categories read before the fault.
	 */
	public static ArrayList<Category> parseJSON(String json) {
		ArrayList<Category> categories = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				categories.add(new Category(o.getString("name"), o.getString("sub")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return categories;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(sub);
	}

	public static final Creator<Category> CREATOR = new Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			return new Category(in.readString(), in.readString());
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
