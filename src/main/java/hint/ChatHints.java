/*
 * Offers a fixed list of six emoji strings for chat hints, each wrapped in an Emoji whose text is
 * set once at construction.
 */
package hint;

/**
 * 聊天提示里用的表情
 */
public class ChatHints {
    public static class Emoji {
        private final String text;

        Emoji(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static final Emoji[] emojis = {new Emoji("\uD83D\uDE00"), new Emoji("\uD83D\uDE01"), new Emoji("\uD83D\uDE02"),
            new Emoji("\uD83D\uDE03"), new Emoji("\uD83D\uDE04"), new Emoji("\uD83D\uDE0A")};
}
