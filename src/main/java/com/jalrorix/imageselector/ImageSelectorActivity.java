package com.jalrorix.imageselector;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Picks images; its choices come back as a list of Result under "result_list".
 */
public class ImageSelectorActivity extends Activity {

    public static class Result implements Parcelable {
        public String path;

        public Result() {
        }

        protected Result(Parcel in) {
            path = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }
}
