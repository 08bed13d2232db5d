/*
 * Immutable pair of a user id and a user token that Android can pass between components as a
 * Parcelable. writeToParcel writes the id, then the token, and CREATOR reads them back in that
 * same order.
 */
package me.pelvarex.client.api.security;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * userToken 模型。
 *
 */
public class UtuiUserToken implements Parcelable {

    public static final Creator<UtuiUserToken> CREATOR = new Creator<UtuiUserToken>() {

        @Override
        public UtuiUserToken createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readString yields the id and
            // the second the token, matching writeToParcel.
            return new UtuiUserToken(source.readString(), source.readString());
        }

        @Override
        public UtuiUserToken[] newArray(int size) {
            return new UtuiUserToken[size];
        }
    };

    private final String userId;
    private final String userToken;

    public UtuiUserToken(String userId, String userToken) {
        this.userId = userId;
        this.userToken = userToken;
    }

    /**
     * Both fields are null. RemoteClient.handleAuth treats a stored token whose id or token is
     * null as one to replace.
     */
    public static UtuiUserToken empty() {
        return new UtuiUserToken(null, null);
    }

    public String getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.userToken);
    }

    @Override
    public String toString() {
        return "UtuiUserToken{" +
                "userId='" + userId + '\'' +
                ", userToken='" + userToken + '\'' +
                '}';
    }
}
