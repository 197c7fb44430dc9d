/*
 * Parcelable contract for a posting user's numeric id, name and profile-image URI.
 */
package com.alvilin.mediacenter.share;

import android.os.Parcelable;

public interface IUser extends Parcelable{
    
    int getUid();

    String getUName();

    String getProfileUri();
}
