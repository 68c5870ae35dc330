/*
 * Loads every phone row from the Contacts provider once into a cached list of name, number and
 * pinyin. The list is reloaded on each call while MainApplication.mContactChange is set. search
 * compares a spoken name against a list first as written text and then by a loosened pinyin form.
 * Both toPinyin and toFuzzy build on toSyllables, which turns each character into one lower-case,
 * toneless pinyin syllable.
 */
package com.ralsadex.mie.smartvoiceassistant.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.MainApplication;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts (name, number and pinyin of the name), read once and kept until
 * MainApplication.mContactChange says they changed. search() matches a spoken name by sound.
 */
public class ContactEx {

	private static final String TAG = ContactEx.class.getSimpleName();

	private static ContactEx mInstance = null;

	/**
	 * Shared by all conversions: lower case, no tone marks, and ü written as "v".
	 */
	private static HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	static {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	private List<Contact> mContactList = null;

	private ContactEx() {
	}

	public static synchronized ContactEx getInstance() {
		if (mInstance == null) {
			mInstance = new ContactEx();
		}
		return mInstance;
	}

	/**
	 * Never null: a failed query gives an empty list. The flag itself is cleared by MainActivity.
	 */
	public synchronized List<Contact> getContactList(Context context) {
		// While the flag stays set, every call runs the provider query again.
		if (mContactList == null || MainApplication.mContactChange) {
			mContactList = loadContacts(context);
		}
		return mContactList;
	}

	private List<Contact> loadContacts(Context context) {
		List<Contact> list = new ArrayList<Contact>();
		Cursor cursor = null;
		try {
			// The query runs over phone rows, so a person with two numbers gives two Contact
			// entries with the same name.
			cursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String name = cursor.getString(0);
				String number = cursor.getString(1);
				// Rows missing a name or a number are skipped.
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
					continue;
				}
				Contact contact = new Contact();
				contact.setContactName(name);
				// Strips whitespace and hyphens, for example "010-1234 5678" becomes
				// "01012345678".
				contact.setPhoneNumber(number.replaceAll("[\\s-]", ""));
				contact.setPinyin(toPinyin(name));
				list.add(contact);
			}
		} catch (Exception e) {
			// Any failure, such as a denied contacts permission, is logged, and the rows read so
			// far are still returned.
			NLog.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		NLog.d(TAG, "contacts: %d", list.size());
		return list;
	}

	/**
	 * Contacts whose names hold the spoken name as written; only when none does, those whose
	 * names sound like it: the name's syllables contain the spoken ones, with zh/z, ch/c, sh/s,
	 * n/l and the -ng endings taken as alike. Never null.
	 */
	public static ArrayList<Contact> search(String name, List<Contact> list) {
		ArrayList<Contact> result = new ArrayList<Contact>();
		ArrayList<Contact> alike = new ArrayList<Contact>();
		// A null or empty name, or a null list, gives an empty result.
		if (TextUtils.isEmpty(name) || list == null) {
			return result;
		}
		String spoken = toFuzzy(name);
		for (Contact contact : list) {
			String contactName = contact.getContactName();
			if (TextUtils.isEmpty(contactName)) {
				continue;
			}
			// Whenever any contact matches as written, the sound-alike matches are dropped; alike
			// is returned only when result is empty.
			if (contactName.contains(name)) {
				result.add(contact);
			} else if (toFuzzy(contactName).contains(spoken)) {
				alike.add(contact);
			}
		}
		return result.isEmpty() ? alike : result;
	}

	/** Pinyin without tones, e.g. 李华 gives "lihua"; other characters are kept, lower case. */
	private static String toPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		for (String syllable : toSyllables(text)) {
			sb.append(syllable);
		}
		return sb.toString();
	}

	/**
	 * A character with several readings takes only the first one that pinyin4j returns. Whitespace
	 * is dropped, and any other non-Chinese character becomes its own one-letter syllable, so
	 * "Tom" gives "t", "o", "m".
	 */
	private static List<String> toSyllables(String text) {
		List<String> syllables = new ArrayList<String>();
		for (char c : text.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				NLog.e(TAG, e);
			}
			if (py != null && py.length > 0) {
				syllables.add(py[0]);
			} else if (!Character.isWhitespace(c)) {
				syllables.add(String.valueOf(Character.toLowerCase(c)));
			}
		}
		return syllables;
	}

	private static String toFuzzy(String text) {
		StringBuilder sb = new StringBuilder();
		for (String s : toSyllables(text)) {
			// Each syllable is changed at most once per rule. For example, "zhang" becomes "zang"
			// and then "zan", so 张三 gives " zan san ".
			s = s.replaceFirst("^([zcs])h", "$1").replaceFirst("^l", "n").replaceFirst("ng$", "n");
			sb.append(s).append(' ');
		}
		// Every syllable is wrapped in spaces, so contains() matches only whole syllables: " an "
		// is not found inside " zan san ".
		return " " + sb.toString();
	}
}
