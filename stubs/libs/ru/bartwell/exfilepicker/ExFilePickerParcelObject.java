package ru.bartwell.exfilepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Stand-in for ExFilePicker 1.x's ru.bartwell.exfilepicker.ExFilePickerParcelObject: the picker's
 * result, put by ExFilePickerActivity under this class's canonical name. path is the folder and
 * ends with "/", names the chosen entries in it, count their number.
 */
public class ExFilePickerParcelObject implements Parcelable {

    public String path = "";
    public ArrayList<String> names = new ArrayList<String>();
    public int count = 0;

    public ExFilePickerParcelObject(String path, ArrayList<String> names, int count) {
        this.path = path;
        this.names = names;
        this.count = count;
    }

    private ExFilePickerParcelObject(Parcel input) {
        path = input.readString();
        input.readStringList(names);
        count = input.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel output, int flags) {
        output.writeString(path);
        output.writeStringList(names);
        output.writeInt(count);
    }

    public static final Parcelable.Creator<ExFilePickerParcelObject> CREATOR = new Parcelable.Creator<ExFilePickerParcelObject>() {
        @Override
        public ExFilePickerParcelObject createFromParcel(Parcel input) {
            return new ExFilePickerParcelObject(input);
        }

        @Override
        public ExFilePickerParcelObject[] newArray(int size) {
            return new ExFilePickerParcelObject[size];
        }
    };
}
