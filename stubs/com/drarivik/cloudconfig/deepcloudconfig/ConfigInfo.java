// Stand-in for the drarivik deep cloud config library (not served by any registry): one config
// item of a scene, as the library hands it across processes.
package com.drarivik.cloudconfig.deepcloudconfig;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ConfigInfo implements Parcelable {
    private int scene;
    private String key;
    private String value;
    private int priority;

    public ConfigInfo(int scene, String key, String value, int priority) {
        this.scene = scene;
        this.key = key;
        this.value = value;
        this.priority = priority;
    }

    static ConfigInfo fromJson(JSONObject json) {
        return new ConfigInfo(json.optInt("scene"), json.optString("key"), json.optString("value"),
                json.optInt("priority"));
    }

    public int getScene() {
        return scene;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(scene);
        dest.writeString(key);
        dest.writeString(value);
        dest.writeInt(priority);
    }

    public static final Creator<ConfigInfo> CREATOR = new Creator<ConfigInfo>() {
        @Override
        public ConfigInfo createFromParcel(Parcel in) {
            return new ConfigInfo(in.readInt(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public ConfigInfo[] newArray(int size) {
            return new ConfigInfo[size];
        }
    };
}
