// Stand-in for the speech engine's local grammar (not available here). The grammar file lists the
// grammar tags and the data slots each uses, one tag a line: "tag <name> [<Slot> ...]". Commands
// come from addCommandData/addSceneData: a recognized text that is one of a command's phrases
// gives that command's protocol.
package cn.gardario.proguard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GrammarStruct {

	public static String noResult = "#GRAMMAR_NO_RESULT#";
	public static String unreliableResult = "#GRAMMAR_UNRELIABLE_RESULT#";
	public static String errorResult = "#GRAMMAR_ERROR_RESULT#";

	private static final String GRAMMAR_MAIN = "GRAMMAR_MAIN";
	private static final String MESSAGE = "MESSAGE";

	private static class Command {
		String key;
		String tag;
		String slot;
		String protocol;
		List<String> phrases;
	}

	/** grammar tag -> the data slots it uses */
	private final Map<String, List<String>> mTagSlots = new LinkedHashMap<String, List<String>>();
	/** data slot -> its items */
	private final Map<String, List<String>> mSlotItems = new HashMap<String, List<String>>();
	private final List<Command> mCommands = new ArrayList<Command>();
	/** kept across clear() and load() */
	private final Map<String, Boolean> mDisabled = new HashMap<String, Boolean>();
	private final Map<String, Integer> mPriority = new HashMap<String, Integer>();

	public void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] words = line.trim().split("\\s+");
				if (words.length < 2 || !"tag".equals(words[0])) {
					continue;
				}
				List<String> slots = new ArrayList<String>();
				for (int i = 2; i < words.length; i++) {
					slots.add(words[i]);
				}
				mTagSlots.put(words[1], slots);
			}
		} finally {
			reader.close();
		}
	}

	public void clear() {
		mTagSlots.clear();
		mSlotItems.clear();
		mCommands.clear();
	}

	/**
	 * @return a copy of the grammar tags
	 */
	public ArrayList<String> getTags() {
		return new ArrayList<String>(mTagSlots.keySet());
	}

	public void setTagEnabled(String tag, boolean enabled) {
		mDisabled.put(tag, !enabled);
	}

	public boolean isTagDisabled(String tag) {
		return Boolean.TRUE.equals(mDisabled.get(tag));
	}

	public void setTagPriority(String tag, int priority) {
		mPriority.put(tag, priority);
	}

	/**
	 * Replaces the items of a data slot.
	 */
	public void setTagData(String slot, List<String> items) {
		mSlotItems.put(slot, new ArrayList<String>(items));
	}

	public boolean containsItem(String slot, String text) {
		List<String> items = mSlotItems.get(slot);
		return items != null && text != null && items.contains(text.trim());
	}

	/**
	 * Adds (or replaces, by key) a command whose phrases are data.get(slot), slot being the tag
	 * other than MESSAGE; its grammar tag is the slot's lower-case name.
	 */
	public void addCommandData(String key, String protocol, ArrayList<String> tags, Map data) {
		String slot = slotOf(tags);
		addCommand(key, slot.toLowerCase(), slot, protocol, (List) data.get(slot));
	}

	/**
	 * Adds the commands of a scene opened by the utterance q under the grammar tag.
	 */
	public void addSceneData(String tag, String q, String protocol, ArrayList<String> tags, Map data) {
		String slot = slotOf(tags);
		addCommand(tag + ":" + q, tag, slot, protocol, (List) data.get(slot));
	}

	/**
	 * Drops the commands under a grammar tag.
	 */
	public void clearTag(String tag) {
		for (int i = mCommands.size() - 1; i >= 0; i--) {
			if (mCommands.get(i).tag.equals(tag)) {
				mCommands.remove(i);
			}
		}
	}

	public String getGrammar(String tag) {
		StringBuilder rule = new StringBuilder();
		if (GRAMMAR_MAIN.equals(tag)) {
			for (String t : mTagSlots.keySet()) {
				if (!isTagDisabled(t)) {
					rule.append(rule.length() == 0 ? "" : " | ").append('<').append(t).append('>');
				}
			}
			return "grammar main;\npublic <main> = " + rule + ";\n";
		}
		for (String slot : slotsOf(tag)) {
			rule.append(rule.length() == 0 ? "" : " | ").append('<').append(slot).append('>');
		}
		return "grammar " + tag + ";\npublic <" + tag + "> = " + rule + ";\n";
	}

	/**
	 * @return the tag's slot data as "&lt;Slot&gt;" blocks, one item a line; empty slots are left
	 *         out
	 */
	public String getGrammarData(String tag) {
		Set<String> slots = new LinkedHashSet<String>();
		if (GRAMMAR_MAIN.equals(tag)) {
			for (String t : mTagSlots.keySet()) {
				if (!isTagDisabled(t)) {
					slots.addAll(slotsOf(t));
				}
			}
		} else {
			slots.addAll(slotsOf(tag));
		}
		StringBuilder data = new StringBuilder();
		for (String slot : slots) {
			Set<String> items = new LinkedHashSet<String>();
			if (mSlotItems.get(slot) != null) {
				items.addAll(mSlotItems.get(slot));
			}
			for (Command command : mCommands) {
				if (command.slot.equals(slot)) {
					items.addAll(command.phrases);
				}
			}
			if (items.isEmpty()) {
				continue;
			}
			data.append('<').append(slot).append(">\n");
			for (String item : items) {
				data.append(item).append('\n');
			}
			data.append("</").append(slot).append(">\n");
		}
		return data.toString();
	}

	/**
	 * @return the complete protocol of the command the text matches, or "" for none
	 */
	public String toOnlineProtocol(String text) {
		return matchProtocol(text);
	}

	public String matchProtocol(String text) {
		Command[] found = new Command[1];
		String phrase = match(text, found);
		if (phrase == null || found[0] == null) {
			return "";
		}
		return fill(found[0].protocol, text.trim(), phrase);
	}

	/**
	 * The engine runs online only and gives no offline result to match.
	 */
	public String toOfflineProtocol(String result) {
		return noResult;
	}

	/**
	 * Finds the enabled commands with the text as a phrase, best priority first.
	 *
	 * @return the phrase matched, or null for none; found[0] is the command, or null when two
	 *         commands of the best priority give different protocols
	 */
	private String match(String text, Command[] found) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String said = text.trim();
		String phrase = null;
		int best = Integer.MIN_VALUE;
		for (Command command : mCommands) {
			if (isTagDisabled(command.tag) || !command.phrases.contains(said)) {
				continue;
			}
			int priority = mPriority.containsKey(command.tag) ? mPriority.get(command.tag) : 1;
			if (phrase == null || priority > best) {
				phrase = said;
				best = priority;
				found[0] = command;
			} else if (priority == best && found[0] != null
					&& !found[0].protocol.equals(command.protocol)) {
				found[0] = null;
			}
		}
		return phrase;
	}

	private void addCommand(String key, String tag, String slot, String protocol, List phrases) {
		for (int i = mCommands.size() - 1; i >= 0; i--) {
			if (mCommands.get(i).key.equals(key)) {
				mCommands.remove(i);
			}
		}
		Command command = new Command();
		command.key = key;
		command.tag = tag;
		command.slot = slot;
		command.protocol = protocol;
		command.phrases = new ArrayList<String>();
		if (phrases != null) {
			for (Object phrase : phrases) {
				command.phrases.add(String.valueOf(phrase).trim());
			}
		}
		mCommands.add(command);
	}

	private List<String> slotsOf(String tag) {
		Set<String> slots = new LinkedHashSet<String>();
		if (mTagSlots.get(tag) != null) {
			slots.addAll(mTagSlots.get(tag));
		}
		for (Command command : mCommands) {
			if (command.tag.equals(tag)) {
				slots.add(command.slot);
			}
		}
		return new ArrayList<String>(slots);
	}

	private static String slotOf(List<String> tags) {
		for (String tag : tags) {
			if (!MESSAGE.equals(tag)) {
				return tag;
			}
		}
		return MESSAGE;
	}

	private static String fill(String protocol, String text, String phrase) {
		return protocol.replace("{1}", phrase).replace("{0}", text);
	}
}
