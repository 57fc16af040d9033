/*
 * Holds a serializable, ordered list of images with a cursor that moves forward and backward and
 * wraps around at either end. The two comparators sort the list in place by download count or by
 * time, both highest first. The cursor is not adjusted by add, remove, clear or sort, so after
 * those calls it may point at a different image or past the end.
 */
package dalvevo.wallpaper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImageList implements Serializable {
	private static final long serialVersionUID = 7702024845495109192L;
	/**
	 * Descending by downloadCount because object2 is compared to object1; counts 5 and 9 sort as
	 * 9, 5.
	 */
	public static Comparator<Image> HOTEST = new Comparator<Image>() {
		@Override
		public int compare(Image object1, Image object2) {
			return Integer.valueOf(object2.downloadCount).compareTo(object1.downloadCount);
		}
	};
	/**
	 * Newest first, by comparing the times in reverse order.
	 */
	public static Comparator<Image> LASTEST = new Comparator<Image>() {
		@Override
		public int compare(Image object1, Image object2) {
			return object2.time.compareTo(object1.time);
		}
	};
	private ArrayList<Image> mImages;
	private int mCurrentIndex;
	public int thisId = 0;
	public int newCount = 0;

	public ImageList() {
		mImages = new ArrayList<Image>();
		mCurrentIndex = 0;
	}

	public void addImage(Image image) {
		mImages.add(image);
	}

	public boolean removeImage(Image image) {
		return mImages.remove(image);
	}

	public void clear() {
		mImages.clear();
	}

	public int size() {
		return mImages.size();
	}

	public int indexOf(Object object) {
		return mImages.indexOf(object);
	}
	
	public Image getImage(int index) {
		// Any index outside the list, such as -1 or any index into an empty list, yields null
		// instead of throwing.
		return (index >= 0 && index < mImages.size()) ? mImages.get(index) : null;
	}

	public int getImageCount() {
		return mImages.size();
	}

	public void setCurrentIndex(int index) {
		this.mCurrentIndex = index;
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	public Image getCurrentImage() {
		return getImage(mCurrentIndex);
	}

	/**
	 * Wraps past the end: with 3 images, index 2 goes to 0. On an empty list the index becomes 0
	 * and null is returned.
	 */
	public Image getNextImage() {
		mCurrentIndex++;
		if (mCurrentIndex >= mImages.size()) {
			mCurrentIndex = 0;
		}
		return getCurrentImage();
	}

	/**
	 * Wraps below zero to the last index. On an empty list size()-1 is -1, so getImage returns
	 * null.
	 */
	public Image getPrevImage() {
		mCurrentIndex--;
		if (mCurrentIndex < 0) {
			mCurrentIndex = mImages.size() - 1;
		}
		return getCurrentImage();
	}
	
	public void sort(Comparator<Image> comparator) {
		Collections.sort(mImages, comparator);
	}
}
