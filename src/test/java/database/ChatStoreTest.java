/*
 * Robolectric tests of `ChatStore`, each using a store built on the Robolectric application. They
 * check three things: packages keep their first-add order without duplicates and can be removed
 * several at once; `getChats` returns one package's chats, newest first, each with its newest
 * message time as "HH:mm"; and messages can be deleted by id or as a whole chat by sender name.
 */
package database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import model.ChatItem;
import ui.ChatMessage;

@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {
    private final ChatStore store = new ChatStore(RuntimeEnvironment.getApplication());

    @Test
    public void packagesAreAddedOnceAndRemoved() {
        store.addPackage("a");
        store.addPackage("b");
        // Adding "a" again must keep a single entry at its first position.
        store.addPackage("a");
        store.addPackage("c");
        assertEquals(List.of("a", "b", "c"), store.getPackages());
        store.removePackages(List.of("a", "c"));
        assertEquals(List.of("b"), store.getPackages());
    }

    @Test
    public void chatsAreThoseOfOnePackageNewestFirstWithTheTimeOfTheirNewestMessage() {
        // Alice's messages are at start and start plus two hours, and Bob's is at plus one hour.
        // So Alice's newest message is later and her chat comes first. Carol belongs to package q
        // and is not listed.
        long hour = 3_600_000L, start = 1_700_000_000_000L;
        store.saveMessage("p", "Alice", "1", start);
        store.saveMessage("p", "Bob", "2", start + hour);
        store.saveMessage("p", "Alice", "3", start + 2 * hour);
        store.saveMessage("q", "Carol", "4", start + 3 * hour);
        List<ChatItem> chats = store.getChats("p");
        assertEquals(2, chats.size());
        assertEquals("Alice", chats.get(0).getName());
        // The expected time is formatted the same way, so the check holds in any default locale
        // and time zone.
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(start + 2 * hour)), chats.get(0).getTime());
        assertEquals("Bob", chats.get(1).getName());
    }

    @Test
    public void deletesByChatAndByMessage() {
        store.saveMessage("p", "Alice", "one", 1);
        store.saveMessage("p", "Alice", "two", 2);
        store.saveMessage("p", "Bob", "three", 3);
        // Removing Alice's first-listed message leaves "two", so "one", saved at time 1, came
        // first. Deleting the chat by name then clears only Alice's messages and leaves Bob's.
        store.deleteMessages(List.of(store.getMessages("Alice", "p").get(0).id));
        assertEquals(List.of("two"), texts(store.getMessages("Alice", "p")));
        store.deleteChatGroup(new String[]{"Alice"});
        assertEquals(List.of(), texts(store.getMessages("Alice", "p")));
        assertEquals(List.of("three"), texts(store.getMessages("Bob", "p")));
    }

    private static List<String> texts(List<ChatMessage> messages) {
        List<String> texts = new ArrayList<>();
        messages.forEach(message -> texts.add(message.getText()));
        return texts;
    }
}
