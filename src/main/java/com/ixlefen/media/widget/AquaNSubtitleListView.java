/*
 * Shows the subtitle tracks of an AquaNVideoView as a checkable list and switches tracks from it.
 * setVideoview reads the player's track infos into three parallel lists of equal length in track
 * order: a display name looked up in langType, the raw language string, and the enabled flag.
 * refreshList then builds a fresh adapter from those lists. A row tap goes through
 * itemClickListener to SubtitleAdapter.setChecked, which flips that row, passes the row index to
 * the player as the track index, and hands every row's state to SeekSettings. Until setVideoview
 * runs the lists are empty and the list view is hidden.
 */
package com.ixlefen.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavo.nplayer.media.TrackInfo;

import java.util.ArrayList;

import com.ds.mimacstudy.smartnplayer.R;
import settings.SeekSettings;
import logging.Logger;

public class AquaNSubtitleListView extends LinearLayout {

	public static final String TAG = "SUBTITLE";

	/**
	 * Player whose tracks are listed and switched; while it is null a tap still flips the row and
	 * writes settings but reaches no player.
	 */
	private AquaNVideoView videoView = null;

	private ListView listView;

	private SubtitleAdapter adapter = null;

	/**
	 * Display names, one per track in the player's order; its size is the subtitle count and
	 * decides whether the list is shown at all.
	 */
	private ArrayList subtitleNames = new ArrayList();

	/**
	 * Raw language strings in the same order, passed to SeekSettings by setChecked for each row.
	 */
	private ArrayList subtitleLanguages = new ArrayList();

	/**
	 * Enabled flags in the same order, copied into the adapter's own array when the adapter is
	 * built.
	 */
	private ArrayList subtitleEnabled = new ArrayList();

	public AquaNSubtitleListView(Context context, AttributeSet atts) {
		super(context, atts);
		init();
	}

	public AquaNSubtitleListView(Context context) {
		super(context);
		init();
	}

	/**
	 * The layout is inflated into this view itself so refreshList can find the list by id; at
	 * construction the lists are empty, so the first refreshList hides it.
	 */
	private void init() {
		LayoutInflater infalInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infalInflater.inflate(R.layout.aquan_subtitle_display, this);
		refreshList();
	}

	/**
	 * The list is looked up again on each call and a new adapter is built, so any toggles held by
	 * the old adapter are replaced by the subtitleEnabled values. With no names the list is set to
	 * GONE and keeps whatever adapter it already had.
	 */
	void refreshList() {
		listView = (ListView) findViewById(R.id.AQUAN_TAG_SUBTITLE_LIST);

		if (subtitleNames.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			adapter = new SubtitleAdapter(getContext(), subtitleNames,
					subtitleEnabled);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);
		} else {
			listView.setVisibility(View.GONE);
		}
	}

	public int getSubtitleCount() {
		return subtitleNames.size();
	}

	public AquaNVideoView getVideoview() {
		return videoView;
	}

	/**
	 * Clearing all three lists first keeps them equal in length to the new track list, so a second
	 * call with the same view rebuilds the same rows instead of appending.
	 */
	public void setVideoview(AquaNVideoView view) {
		videoView = view;
		subtitleNames.clear();
		subtitleLanguages.clear();
		subtitleEnabled.clear();

		ArrayList<TrackInfo> m_subtitle_info = videoView
				.getSubtitleTrackInfos();
		// A null or empty track list leaves all three lists empty, and refreshList then hides the
		// list.
		if (m_subtitle_info != null && m_subtitle_info.size() > 0) {
			for (TrackInfo sub_info : m_subtitle_info) {
				Logger.i("SubtitleTrack Lang:" + sub_info.getLanguage());// 이 변수는 소문자,대문자가 같을 수 있다.
				// The whole language string is first compared against the three-letter column of
				// langType. Otherwise only the first two characters are compared, against the
				// two-letter column. For example "kor" matches "kor" and shows 한국어. The
				// language string must be at least two characters long.
				String fullLang = sub_info.getLanguage();
				String lang = fullLang.substring(0, 2);
				boolean unknown = true;
				for (String[] strlang : langType) {
					if (strlang[2] != null && strlang[2].equalsIgnoreCase(fullLang)) {
						subtitleNames.add(strlang[0]);
						unknown = false;
						break;
					}
				}
				// Runs only when no three-letter code matched; the first row in table order wins,
				// so "en-US" fails the first pass, its prefix "en" matches the EN row, and the row
				// shows 영어.
				if (unknown) {
					for (String[] strlang : langType) {
						if (strlang[1] != null) {
							if (strlang[1].equalsIgnoreCase(lang)) {
								subtitleNames.add(strlang[0]);
								unknown = false;
								break;
							}
						}
					}
				}
				// Unmatched languages still get a row, so names stay aligned with the other two
				// lists and with the player's track indices.
				if (unknown) {
					subtitleNames.add("unknown");
				}
				// The raw language string is kept, not the display name, so setChecked can hand it
				// to SeekSettings.
				subtitleLanguages.add(sub_info.getLanguage());

				subtitleEnabled.add(Boolean.valueOf(sub_info.isEnabled()));// 이 변수는 자막이 켜저 있는지 꺼저 있는지 확인한다. 여러개의 자막이 같이 켜저있을 수 있는것 같다.
				Logger.i("SubtitleTrack name:" + sub_info.getName());
				Logger.i("SubtitleTrack type:" + sub_info.getSubtype());
				Logger.i("SubtitleTrack track type:" + sub_info.getTrackType());
				Logger.i("SubtitleTrack enable:"
						+ sub_info.isEnabled());
			}
		}
		// The list is refreshed even when no track was found, so an empty list is hidden.
		refreshList();
	}

	/**
	 * A tap flips only the tapped row through the adapter and then redraws the list.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Logger.i("onItemClick" + (position + 1) + "clicked");
			adapter.setChecked(position);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Caches a row's check box and label in the row's tag, so a recycled row needs no findViewById
	 * calls.
	 */
	class SubtitleHolder {
		public CheckBox cBox = null;
		public TextView cText = null;
	}

	class SubtitleAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		/**
		 * Holds the same list object as subtitleNames, because the constructor assigns the
		 * reference rather than copying it.
		 */
		private ArrayList names = new ArrayList();
		/**
		 * One state per row, copied from the enabled flags at construction; later taps change only
		 * this array, not subtitleEnabled.
		 */
		private boolean[] checked_states;
		/**
		 * Reused across getView calls and left holding the last row that was bound.
		 */
		private SubtitleHolder holder = null;

		public SubtitleAdapter(Context c, ArrayList<String> names, ArrayList<Boolean> values) {
			inflater = LayoutInflater.from(c);
			this.names = names;
			// Copies each flag by position, so array index i matches row i and track i.
			checked_states = new boolean[values.size()];
			int pos = 0;
			for (Boolean value : values) {
				checked_states[pos] = values.get(pos).booleanValue();
				pos++;
			}
		}

		/**
		 * Changes only the array: the player is not told, settings are not written and the list is
		 * not redrawn.
		 */
		public void setAllChecked(boolean bFlag) {
			int count = checked_states.length;
			for (int i = 0; i < count; i++) {
				checked_states[i] = bFlag;
			}
		}

		// Toggles a track, applies it to the player and stores every track's state per language
		public void setChecked(int pos) {
			// Toggles the row, for example false to true, and then calls selectSubtitleTrack(pos,
			// true); the row index works as the track index because rows follow the order of
			// getSubtitleTrackInfos.
			checked_states[pos] = !checked_states[pos];
			if (videoView != null) {
				Log.i(TAG, "pos=" + pos + "   track enabled:" + checked_states[pos]);
				videoView.selectSubtitleTrack(pos, checked_states[pos]);
			}

			// Every track's state is written, not only the toggled one; the bound is the outer
			// list's count, which equals checked_states.length while the adapter was built from
			// the current lists.
			for (int i = 0; i < getSubtitleCount(); i++) {
				SeekSettings.setSubtitleLangTrack(getContext(),
						(String) subtitleLanguages.get(i), checked_states[i]);
			}
		}

		/**
		 * Returns the indices of checked rows in ascending order, for example states {true, false,
		 * true} give [0, 2]; with none checked the list is empty.
		 */
		public ArrayList<Integer> getChecked() {
			int count = checked_states.length;
			ArrayList<Integer> checked_list = new ArrayList<Integer>();
			for (int i = 0; i < count; i++) {
				if (checked_states[i])
					checked_list.add(Integer.valueOf(i));
			}
			return checked_list;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows have no item object and every id is 0; getView reads each row's data by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup viewgroup) {
			// A recycled row already carries its holder in its tag; a new row is inflated without
			// a parent and gets a new holder.
			if (v == null) {
				holder = new SubtitleHolder();
				v = inflater.inflate(R.layout.aquan_subtitle_list_row, null);
				holder.cBox = (CheckBox) v.findViewById(R.id.subtitle_check_box);
				holder.cText = (TextView) v.findViewById(R.id.subtitle_langtitle);
				v.setTag(holder);
			} else {
				holder = (SubtitleHolder) v.getTag();
			}
			// The box is neither clickable nor focusable, so the whole row takes the tap and
			// itemClickListener runs; the box only mirrors checked_states.
			holder.cBox.setClickable(false);
			holder.cBox.setFocusable(false);
			holder.cText.setText((CharSequence) names.get(position));
			holder.cBox.setChecked(checked_states[position]);
			return v;
		}
	}

	/**
	 * Each row is display name, two-letter code, three-letter code, and either code may be null.
	 * The three-letter column is matched against the whole language string first, then the
	 * two-letter column against its first two characters, case-insensitively. A null code never
	 * matches.
	 */
	public String[][] langType = new String[][] { { "(Afan) Oromo", "OM", null }, { "Abkhazian", "AB", "abk" }, { "Achinese", null, "ace" }, { "Acoli", null, "ach" }, { "Adangme", null, "ada" }, { "Afar", "AA", "aar" }, { "Afrihili", null, "afh" }, { "Afrikaans", "AF", "afr" }, { "Afro-Asiatic (Other)", null, "afa" }, { "Akan", "AK", "aka" }, { "Akkadian", null, "akk" }, { "Albanian", "SQ", "alb" }, { "Albanian", "SQ", "sqi" }, { "Aleut", null, "ale" }, { "Algonquian languages", null, "alg" }, { "Altaic (Other)", null, "tut" }, { "Amharic", "AM", "amh" }, { "Apache languages", null, "apa" }, { "Arabic", "AR", "ara" }, { "Aragonese", "AN", "arg" },
			{ "Aramaic", null, "arc" }, { "Arapaho", null, "arp" }, { "Araucanian", null, "arn" }, { "Arawak", null, "arw" }, { "Armenian", "HY", "arm" }, { "Armenian", "HY", "hye" }, { "Artificial (Other)", null, "art" }, { "Assamese", "AS", "asm" }, { "Asturian; Bable", null, "ast" }, { "Athapascan languages", null, "ath" }, { "Australian languages", null, "aus" }, { "Austronesian (Other)", null, "map" }, { "Avaric", "AV", "ava" }, { "Avestan", "AE", "ave" }, { "Aymara", "AY", "aym" }, { "Awadhi", null, "awa" }, { "Azerbaijani", "AZ", "aze" }, { "Balinese", null, "ban" }, { "Baltic (Other)", null, "bat" }, { "Baluchi", null, "bal" }, { "Bambara", "BM", "bam" }, { "Bamileke languages", null, "bai" }, { "Banda", null, "bad" }, { "Bantu (Other)", null, "bnt" }, { "Basa", null, "bas" }, { "Bashkir", "BA", "bak" }, { "Basque", "EU", "baq" }, { "Basque", "EU", "eus" }, { "Batak (Indonesia)", null, "btk" }, { "Beja", null, "bej" }, { "Belarusian", "BE", "bel" }, { "Bemba", null, "bem" }, { "Bengali; Bangla", "BN", "ben" }, { "Berber (Other)", null, "ber" },
			{ "Bhojpuri", null, "bho" }, { "Bhutani", "DZ", null }, { "Bihari", "BH", "bih" }, { "Bikol", null, "bik" }, { "Bini", null, "bin" }, { "Bislama", "BI", "bis" }, { "Bosnian", "BS", "bos" }, { "Braj", null, "bra" }, { "Breton", "BR", "bre" }, { "Buginese", null, "bug" }, { "Bulgarian", "BG", "bul" }, { "Buriat", null, "bua" }, { "Burmese", "MY", "bur" }, { "Burmese", "MY", "mya" }, { "Caddo", null, "cad" }, { "Cambodian", "KM", null }, { "Carib", null, "car" }, { "Catalan", "CA", "cat" }, { "중국어", "ZH", "zho" }, { "중국어", "ZH", "chi" }, { "중국어", "CN", "chi" }, { "Corsican", "CO", "cos" }, { "Czech", "CS", "cze" }, { "Czech", "CZ", "ces" }, { "Dansk", "DA", "dan" }, { "Deutsch", "DE", "ger" }, { "Deutsch", "DE", "deu" }, { "영어", "EN", "eng" }, { "Espanol", "ES", "spa" }, { "Esperanto", "EO", "epo" }, { "Estonian", "ET", "est" }, { "Faroese", "FO", "fao" }, { "Fijian", "FJ", "fij" }, { "Finnish", "FI", "fin" }, { "French", "FR", "fra" }, { "French", "FR", "fre" }, { "Frisian", "FY", "fry" }, { "Galician", "GL", "glg" },
			{ "Georgian", "KA", "geo" }, { "Georgian", "KA", "kat" }, { "Greek", "EL", "el" }, { "Greek", "EL", "ell" }, { "Greenlandic", "KL", "kal" }, { "Guarani", "GN", "grn" }, { "Gujarati", "GU", "guj" }, { "Hausa", "HA", "hau" }, { "Hebrew", "HE", "heb" }, { "Hebrew", "HE", "her" }, { "Hebrew", "HZ", "heb" }, { "Hebrew", "HZ", "her" }, { "Hebrew", "IW", "heb" }, { "Hebrew", "IW", "her" }, { "Hindi", "HI", "hin" }, { "Hrvatski", "HR", "src" }, { "Hrvatski", "HR", "hrv" }, { "Hungarian", "HU", "hun" }, { "Icelandic", "IS", "ice" }, { "Icelandic", "IS", "isl" }, { "Indonesian", "ID", "ind" }, { "Indonesian", "IN", "ind" }, { "Interlingua", "IA", "ina" }, { "Interlingue", "IE", "ile" }, { "Inuktitut", "IU", "iku" }, { "Inupiak", "IK", "ipk" }, { "Irish", "GA", "gle" }, { "Italian", "IT", "ita" }, { "일본어", "JA", "jpn" }, { "일본어", "JP", "jpn" }, { "Javanese", "JW", "jav" }, { "Kannada", "KN", "kan" }, { "Kashmiri", "KS", "kas" }, { "Kazakh", "KK", "kaz" }, { "Kinyarwanda", "RW", "kin" }, { "Kirghiz", "KY", "kir" }, { "Kirundi", "RN", "run" }, { "한국어", "KO", "kor" }, { "한국어", "KR", "kor" }, { "Kurdish", "KU", "kur" }, { "Laothian", "LO", "lao" }, { "Latin", "LA", "lat" }, { "Latvian, Lettish", "LV", "lav" }, { "Lingala", "LN", "lin" }, { "Lithuanian", "LT", "lit" }, { "Macedonian", "MK", "mac" }, { "Macedonian", "MK", "mkv" }, { "Malagasy", "MG", "mlg" }, { "Malay", "MS", "may" }, { "Malay", "MS", "msa" }, { "Malayalam", "ML", "mal" }, { "Maltese", "MT", "mlt" }, { "Maori", "MI", "mao" }, { "Maori", "MI", "mri" }, { "Marathi", "MR", "mar" }, { "Moldavian", "MO", "mol" }, { "Mongolian", "MN", "mon" }, { "Nauru", "NA", "nau" }, { "Nederlands", "NL", "nld" }, { "Nederlands", "NL", "dut" }, { "Nepali", "NE", "nep" }, { "Norsk", "NO", "nor" }, { "Norwegian", "NB", "nob" }, { "Occitan", "OC", "oci" }, { "Oriya", "OR", "ori" }, { "Pashto, Pushto", "PS", "pus" }, { "Persian", "FA", "per" }, { "Persian", "FA", "fas" }, { "Polish", "PL", "pol" }, { "Portugues", "PT", "por" }, { "Punjabi", "PA", "pan" }, { "Quechua", "QU", "que" }, { "Rhaeto-Romance", "RM", "roh" }, { "Romanian", "RO", "ron" }, { "Romanian", "RO", "run" }, { "Russian", "RU", "rus" }, { "Samoan", "SM", "smo" }, { "Sangho", "SG", "sag" }, { "Sanskrit", "SA", "san" }, { "Scots Gaelic", "GD", "gla" }, { "Serbian", "SR", "scc" }, { "Serbian", "SR", "srp" }, { "Serbo-Croatian", "SH", null }, { "Sesotho", "ST", "sot" }, { "Setswana", "TN", "tsn" }, { "Shona", "SN", "sna" }, { "Sindhi", "SD", "snd" }, { "Sinhalese", "SI", "sin" }, { "Siswati", "SS", "ssw" }, { "Slovak", "SK", "slk" }, { "Slovak", "SK", "slo" }, { "Slovenian", "SL", "slv" }, { "Somali", "SO", "som" }, { "Sundanese", "SU", "sun" }, { "Swahili", "SW", "swa" }, { "Swedish", "SV", "swe" }, { "Tagalog", "TL", "tgl" }, { "Tajik", "TG", "tgk" }, { "Tamil", "TA", "tam" }, { "Tatar", "TT", "tat" }, { "Telugu", "TE", "tel" }, { "Thai", "TH", "tha" }, { "Tibetan", "BO", "tib" }, { "Tibetan", "BO", "bod" }, { "Tigrinya", "TI", "tir" }, { "Tonga", "TO", "ton" }, { "Tsonga", "TS", "tso" }, { "Turkish", "TR", "tur" }, { "Turkmen", "TK", "tuk" }, { "Twi", "TW", "twi" }, { "Uighur", "UG", "uig" }, { "Ukrainian", "UK", "ukr" }, { "Urdu", "UR", "urd" }, { "Uzbek", "UZ", "uzb" }, { "Vietnamese", "VI", "vie" }, { "Volapuk", "VO", "vol" }, { "Welsh", "CY", "wel" }, { "Welsh", "CY", "cym" }, { "Wolof", "WO", "wol" }, { "Xhosa", "XH", "xho" }, { "Yiddish", "JI", "yid" }, { "Yiddish", "YI", "yid" }, { "Yoruba", "YO", "yor" }, { "Zhuang", "ZA", "zha" }, { "Zulu", "ZU", "zul" } };
}
