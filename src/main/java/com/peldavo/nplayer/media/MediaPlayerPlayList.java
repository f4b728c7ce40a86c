/*
 * Holds a media playlist in its original order plus an optional shuffled order, and walks it with
 * next and previous while tracking the current item. playList() picks whichever order is active,
 * and firstItem, lastItem, indexOfItem, itemAtIndex and itemFromURL all read from it, while the
 * saved currentItemIndex is looked up in the original list. Repeat state lives in two linked
 * fields, a boolean and a REPEAT_MODE, that the setters keep in step and announce through
 * NotificationCenter. The playlist is passed around as a Parcelable, so writeToParcel and the
 * Parcel constructor must handle fields in the same order.
 */
package com.peldavo.nplayer.media;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.NotificationCenter;

import java.util.ArrayList;
import java.util.Random;

public class MediaPlayerPlayList implements Parcelable {

    public static final String ON_REPEAT_CHANGED_NOTIFIACATON = "onRepeatChanged";
    public static final String ON_REPEAT_MODE_CHANGED_NOTIFIACATON = "onRepeatModeChanged";
    public static final String ON_SHUFFLE_CHANGED_NOTIFIACATON = "onShuffleChanged";
    /**
     * In parcel form these are written as the integers 0, 1 and 2, in declaration order.
     */
    public enum REPEAT_MODE { REPEAT_MODE_NONE, REPEAT_MODE_ONE, REPEAT_MODE_ALL};
    /**
     * Insertion order, which never changes when shuffle is toggled; getCount and currentItemIndex
     * refer to this list.
     */
    private ArrayList<MediaPlayerItem> mediaPlayerItemList;
    /**
     * Null while shuffle is off; setShuffle rebuilds it each time shuffle is turned on.
     */
    private ArrayList<MediaPlayerItem> shuffledList;

    private MediaPlayerItem currentItem;
    /**
     * Position in mediaPlayerItemList, not in the shuffled order; the Parcel constructor uses it
     * to restore currentItem.
     */
    private int currentItemIndex;
    /**
     * Endpoints of the active order, compared by reference in hasNext and hasPrevious, so every
     * change to the active order must refresh them.
     */
    private MediaPlayerItem firstItem,lastItem;
    private boolean shuffle = false;
    /**
     * Mirrors mRepeatMode: true matches REPEAT_MODE_ALL, false matches both NONE and ONE.
     */
    private boolean mediaListRepeat = false;
    private REPEAT_MODE mRepeatMode = REPEAT_MODE.REPEAT_MODE_NONE;

    public void setMediaListRepeat(boolean mediaListRepeat){
        setMediaListRepeat(mediaListRepeat, true);
    }

    public void setRepeatMode(REPEAT_MODE repeatMode){
        setRepeatMode(repeatMode, true);
    }

    public void setShuffle(boolean shuffle, MediaPlayerItem firstItem){
        setShuffle(shuffle, firstItem, true);
    }

    /**
     * ON_REPEAT_CHANGED is posted whatever notify says; notify only governs the mode notification.
     * Passing true replaces a REPEAT_MODE_ONE setting with REPEAT_MODE_ALL.
     */
    public void setMediaListRepeat(boolean mediaListRepeat, boolean notify){
        this.mediaListRepeat = mediaListRepeat;
        NotificationCenter.defaultCenter().postNotification(ON_REPEAT_CHANGED_NOTIFIACATON, this, mediaListRepeat);
        if(mediaListRepeat)
            mRepeatMode = REPEAT_MODE.REPEAT_MODE_ALL;
        else
            mRepeatMode = REPEAT_MODE.REPEAT_MODE_NONE;
        if(notify)
            NotificationCenter.defaultCenter().postNotification(ON_REPEAT_MODE_CHANGED_NOTIFIACATON, this, mRepeatMode);
    }

    /**
     * For example, REPEAT_MODE_ONE sets mediaListRepeat to false, the same as REPEAT_MODE_NONE.
     */
    public void setRepeatMode(REPEAT_MODE repeatMode, boolean notify){
        mRepeatMode = repeatMode;
        if(mRepeatMode == REPEAT_MODE.REPEAT_MODE_ALL){
            this.mediaListRepeat = true;
        }else{
            this.mediaListRepeat = false;
        }
        if(notify){
            NotificationCenter.defaultCenter().postNotification(ON_REPEAT_CHANGED_NOTIFIACATON, this, mediaListRepeat);
            NotificationCenter.defaultCenter().postNotification(ON_REPEAT_MODE_CHANGED_NOTIFIACATON, this, mRepeatMode);
        }
    }

    /**
     * Both branches read index 0, so the playlist needs at least one item before this is called.
     * firstItem is taken out before shuffling and put back at index 0, so it starts the new order:
     * with A, B, C, D and firstItem C, the rest might shuffle to B, D, A, giving C, B, D, A with
     * endpoints C and A.
     */
    public void setShuffle(boolean shuffle, MediaPlayerItem firstItem, boolean notify){
        this.shuffle = shuffle;
        if(this.shuffle) {
            shuffledList = new ArrayList<>(mediaPlayerItemList);
            if(firstItem != null)
                shuffledList.remove(firstItem);

            Random rand = new Random();
            int count = shuffledList.size();
            // Each position is swapped with a random position anywhere in the list, including
            // itself.
            for (int i = 0;i < count; ++i){
                // Random position anywhere in the list.
                int r = rand.nextInt(count);

                // Swap
                MediaPlayerItem t = shuffledList.get(i);
                MediaPlayerItem u = shuffledList.get(r);
                shuffledList.set(i, u);
                shuffledList.set(r, t);
            }

            if(firstItem != null)
                shuffledList.add(0, firstItem);
            this.firstItem = shuffledList.get(0);
            lastItem = shuffledList.get(shuffledList.size()-1);
        } else{
            // Dropping the shuffled order means turning shuffle back on builds a fresh one rather
            // than restoring the old.
            shuffledList = null;
            this.firstItem = mediaPlayerItemList.get(0);
            lastItem = mediaPlayerItemList.get(mediaPlayerItemList.size()-1);
        }

        // Unlike the repeat notifications, this one is posted without the playlist as an argument.
        if(notify)
            NotificationCenter.defaultCenter().postNotification(ON_SHUFFLE_CHANGED_NOTIFIACATON, shuffle);
    }

    public MediaPlayerPlayList(){
        mediaPlayerItemList = new ArrayList<MediaPlayerItem>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each list is preceded by its
     * count, and an array follows only when that count is above zero.
     */
    public MediaPlayerPlayList(Parcel in) {
        currentItemIndex = in.readInt();

        int intValue = in.readInt();
        // 1 means true; any other value means false.
        shuffle = (intValue == 1);

        intValue = in.readInt();
        mediaListRepeat = (intValue == 1);

        intValue = in.readInt();
        mediaPlayerItemList = new ArrayList<>();
        if(intValue > 0){
            Parcelable[] parcelables = in.readParcelableArray(MediaPlayerItem.class.getClassLoader());
            for(Parcelable parcelable : parcelables) {
                mediaPlayerItemList.add((MediaPlayerItem) parcelable);
            }
        }

        intValue = in.readInt();
        // With a count of zero shuffledList stays null, so an empty shuffled list comes back the
        // same as none.
        if(intValue > 0) {
            shuffledList = new ArrayList<>();
            Parcelable[] parcelables = in.readParcelableArray(MediaPlayerItem.class.getClassLoader());
            for(Parcelable parcelable : parcelables) {
                shuffledList.add((MediaPlayerItem) parcelable);
            }
        }

        // Values outside 0 to 2 leave the mode at its default REPEAT_MODE_NONE; mediaListRepeat
        // was read separately above and is not derived from this.
        intValue = in.readInt();
        if(intValue == 0){
            mRepeatMode = REPEAT_MODE.REPEAT_MODE_NONE;
        } else if(intValue == 1){
            mRepeatMode = REPEAT_MODE.REPEAT_MODE_ONE;
        } else if(intValue == 2){
            mRepeatMode = REPEAT_MODE.REPEAT_MODE_ALL;
        }

        if(!mediaPlayerItemList.isEmpty()) {
            // currentItemIndex indexes the original list, while the endpoints come from whichever
            // order is active.
            currentItem = mediaPlayerItemList.get(currentItemIndex);
            firstItem = playList().get(0);
            lastItem = playList().get(playList().size()-1);
        }
    }

    private ArrayList<MediaPlayerItem> playList(){
        if(shuffle)
            return shuffledList;
        return mediaPlayerItemList;
    }

    /**
     * Appends to the original order, and to the shuffled order when present. The endpoints are
     * recomputed from the active order.
     */
    public void addItem(MediaPlayerItem item){
        mediaPlayerItemList.add(item);
        if(shuffledList != null)
            shuffledList.add(item);

        // With shuffle on, the new item goes to the end of the shuffled order rather than to a
        // random place, so it becomes lastItem.
        this.firstItem = playList().get(0);
        lastItem = playList().get(playList().size()-1);
    }


    @Override
    @SuppressLint("WrongConstant")
    public int describeContents() {
        // Zero declares no special contents such as file descriptors.
        return 0;
    }

    public int getCount(){
        // Counts the original list, which holds the same items as the shuffled order while both
        // are kept up to date.
        return mediaPlayerItemList.size();
    }

    public int getCurrentIndex(){
        // Position in the active order, so with shuffle on it can differ from currentItemIndex; -1
        // when there is no current item or it is not in the list.
        return indexOfItem(currentItem);
    }

    public MediaPlayerItem getCurrentItem(){
        return currentItem;
    }

    public MediaPlayerItem getFirstItem(){
        return firstItem;
    }

    public MediaPlayerItem getLastItem(){
        return lastItem;
    }

    final public ArrayList<MediaPlayerItem> getOriginalMediaPlayerItemList(){
        return mediaPlayerItemList;
    }

    public REPEAT_MODE getRepeatMode(){
        return mRepeatMode;
    }

    public boolean hasNext(){
        // Reference comparison, so with no current item this is true as long as lastItem is set.
        if(currentItem != lastItem)
            return true;
        return false;
    }

    public boolean hasPrevious(){
        if(currentItem != firstItem)
            return true;
        return false;
    }

    /**
     * Linear scan using equals; returns the first match in the active order, or -1.
     */
    public int indexOfItem(MediaPlayerItem item){
        ArrayList<MediaPlayerItem> playList = playList();
        int count = playList.size();
        for(int i = 0; i < count; ++i){
            if(playList.get(i).equals(item))
                return i;
        }
        return -1;
    }

    public boolean isMediaListRepeat(){
        return mediaListRepeat;
    }

    public boolean isShuffle(){
        return shuffle;
    }

    public MediaPlayerItem itemAtIndex(int index){
        try{
            // An out-of-range index, including -1, gives null instead of an exception; next and
            // previous rely on this to detect the ends.
            return playList().get(index);
        } catch( IndexOutOfBoundsException ex) {
            return null;
        }
    }

    public MediaPlayerItem itemFromURL(String url){
        ArrayList<MediaPlayerItem> playList = playList();
        int count = playList.size();

        for(int i = 0; i < count; ++i){
            // Case-insensitive match on the URL; the first match in the active order wins, and
            // null means none.
            if(playList.get(i).getUrl().equalsIgnoreCase(url)){
                return playList.get(i);
            }
        }

        return null;
    }

    /**
     * Steps one place forward in the active order and wraps to firstItem at the end or when the
     * current item is no longer in the list; the repeat settings are not consulted. For example,
     * in order A, B, C with current C, index 2 leads to itemAtIndex(3), which is null, so A is
     * returned.
     */
    public MediaPlayerItem next(){
        MediaPlayerItem playItem = null;

        if(currentItem == null) {
            playItem = currentItem = firstItem;
            // Set to 0 directly rather than looked up, even when shuffle puts a different item
            // first.
            currentItemIndex = 0;
        } else {
            int index = indexOfItem(currentItem);
            if(index != -1){
                playItem = itemAtIndex(index+1);
                currentItem = playItem;
                if(playItem != null){
                    currentItemIndex = mediaPlayerItemList.indexOf(playItem);
                    return playItem;
                }
            }
            // Wrap around to the first item.
            playItem = firstItem;
            currentItem = playItem;
            currentItemIndex = mediaPlayerItemList.indexOf(playItem);
        }

        return playItem;
    }

    /**
     * Mirror of next: at index 0, itemAtIndex(-1) yields null and the walk wraps to lastItem.
     */
    public MediaPlayerItem previous(){
        MediaPlayerItem playItem = null;

        if(currentItem == null) {
            playItem = currentItem = firstItem;
            currentItemIndex = 0;
        } else {
            int index = indexOfItem(currentItem);
            if(index != -1){
                playItem = itemAtIndex(index-1);
                currentItem = playItem;
                if(playItem != null){
                    currentItemIndex = mediaPlayerItemList.indexOf(playItem);
                    return playItem;
                }
            }
            // Wrap around to the last item.
            playItem = lastItem;
            currentItem = playItem;
            currentItemIndex = mediaPlayerItemList.indexOf(playItem);
        }

        return playItem;
    }

    /**
     * Removes the first equal item from both orders and needs at least one item left afterwards.
     * currentItem is left as is, so if it was the removed item the next call to next finds index
     * -1 and wraps to firstItem.
     */
    public void removeItem(MediaPlayerItem item){
        if(shuffledList != null)
            shuffledList.remove(item);
        if(mediaPlayerItemList != null)
            mediaPlayerItemList.remove(item);
        if(isShuffle()) {
            this.firstItem = shuffledList.get(0);
            lastItem = shuffledList.get(shuffledList.size()-1);
        } else {
            shuffledList = null;
            this.firstItem = mediaPlayerItemList.get(0);
            lastItem = mediaPlayerItemList.get(mediaPlayerItemList.size()-1);
        }
    }

    public void setCurrentItem(MediaPlayerItem currentItem){
        // Null or an item not in the original list leaves currentItemIndex at -1.
        this.currentItem = currentItem;
        if(this.currentItem == null){
            NLog.i("","");

        }
        currentItemIndex = mediaPlayerItemList.indexOf(this.currentItem);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: current index, shuffle flag, repeat flag, original list, shuffled list,
        // repeat mode; the Parcel constructor reads in this same order.
        dest.writeInt(currentItemIndex);

        dest.writeInt(shuffle ? 1 : 0);
        dest.writeInt(mediaListRepeat ? 1 : 0);

        if(mediaPlayerItemList != null) {
            int count = mediaPlayerItemList.size();
            dest.writeInt(count);
            if(count > 0)
                dest.writeParcelableArray(mediaPlayerItemList.toArray(new MediaPlayerItem[count]),flags);
        } else {
            dest.writeInt(0);
        }

        if(shuffledList != null) {
            int count = shuffledList.size();
            dest.writeInt(count);
            if(count > 0)
                dest.writeParcelableArray(shuffledList.toArray(new MediaPlayerItem[count]),flags);
        } else {
            dest.writeInt(0);
        }

        if(mRepeatMode == REPEAT_MODE.REPEAT_MODE_NONE){
            dest.writeInt(0);
        } else if(mRepeatMode == REPEAT_MODE.REPEAT_MODE_ONE){
            dest.writeInt(1);
        } else if(mRepeatMode == REPEAT_MODE.REPEAT_MODE_ALL){
            dest.writeInt(2);
        }
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances through the Parcel constructor;
     * newArray supplies typed arrays.
     */
    public static final Parcelable.Creator<MediaPlayerPlayList> CREATOR
            = new Parcelable.Creator<MediaPlayerPlayList>() {
        public MediaPlayerPlayList createFromParcel(Parcel in) {
            return new MediaPlayerPlayList(in);
        }

        public MediaPlayerPlayList[] newArray(int size) {
            return new MediaPlayerPlayList[size];
        }
    };
}
