// Stand-in for the RongCloud IM kit (io.rong.imlib), written from this app's calls: base of every message type; a type encodes itself to JSON bytes and is rebuilt by its public (byte[]) constructor, which is also how it is parcelled.
package io.rong.imlib.model;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Subclasses carry an {@link io.rong.imlib.MessageTag}, implement {@link #encode()} and have a
 * public constructor taking the bytes {@link #encode()} returns. With that, parcelling works
 * without any code in the subclass (a subclass may still declare its own CREATOR and
 * writeToParcel).
 */
public abstract class MessageContent implements Parcelable {

    /** The content as UTF-8 JSON bytes. */
    public abstract byte[] encode();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeByteArray(encode());
    }

    /**
     * Found through the subclass by Parcel (public static fields are inherited): reads what
     * {@link #writeToParcel} wrote and calls the class's (byte[]) constructor.
     */
    public static final Creator<MessageContent> CREATOR = new Creator<MessageContent>() {
        @Override
        public MessageContent createFromParcel(Parcel in) {
            String className = in.readString();
            byte[] data = in.createByteArray();
            try {
                Class<?> cls = Class.forName(className, true, MessageContent.class.getClassLoader());
                Constructor<?> constructor = cls.getConstructor(byte[].class);
                return (MessageContent) constructor.newInstance(new Object[]{data});
            } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException
                    | IllegalAccessException | InvocationTargetException | ClassCastException e) {
                throw new BadParcelableException(e);
            }
        }

        @Override
        public MessageContent[] newArray(int size) {
            return new MessageContent[size];
        }
    };
}
