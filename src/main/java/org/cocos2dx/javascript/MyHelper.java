package org.cocos2dx.javascript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Card rules of the game. A card is a byte: suit = value >> 4 (0-3), rank = value & 0x0F (1 = A,
 * 11 = J, 12 = Q, 13 = K); 0x4E and 0x4F are the printed jokers. Every card of the wild card t's
 * rank is a joker too. An arrangement scores the points of its cards in no valid group when it
 * holds a pure sequence and at least two sequences, else the points of all its cards, at most 80.
 */
public class MyHelper {
    private static final int INVALID = 0;
    private static final int SET = 1;
    private static final int SEQUENCE = 2;
    private static final int PURE = 3;
    private static final int MAX_SCORE = 80;
    private static final int INF = Integer.MAX_VALUE / 2;

    /** groups is the player's arrangement as JSON, such as [[1,2,3],[20,36,52],[7]]. */
    public static String cardsscore(String groups, byte t) throws JSONException {
        JSONArray array = new JSONArray(groups);
        int pure = 0;
        int sequences = 0;
        int all = 0;
        int loose = 0;
        for (int g = 0; g < array.length(); g++) {
            JSONArray group = array.getJSONArray(g);
            int[] cards = new int[group.length()];
            for (int i = 0; i < cards.length; i++) {
                cards[i] = group.getInt(i) & 0xFF;
            }
            int kind = kind(cards, t);
            int points = 0;
            for (int card : cards) {
                points += points(card, t);
            }
            all += points;
            pure += kind == PURE ? 1 : 0;
            sequences += kind >= SEQUENCE ? 1 : 0;
            loose += kind == INVALID ? points : 0;
        }
        return String.valueOf(Math.min(MAX_SCORE, pure > 0 && sequences >= 2 ? loose : all));
    }

    public static String makescore(byte[] cards, byte t) {
        return String.valueOf(new Search(cards, t).score);
    }

    /** The best arrangement's groups, then one group of the cards left over, if any. */
    public static String makeout(byte[] cards, byte t) {
        Search search = new Search(cards, t);
        JSONArray out = new JSONArray();
        for (int group : search.groups) {
            out.put(search.toJson(group));
        }
        if (search.left != 0) {
            out.put(search.toJson(search.left));
        }
        return out.toString();
    }

    /** The cards that the best arrangement leaves over. */
    public static String makesingle(byte[] cards, byte t) {
        Search search = new Search(cards, t);
        return search.toJson(search.left).toString();
    }

    private static boolean isJoker(int card, byte t) {
        return card == 0x4E || card == 0x4F || (card & 0x0F) == (t & 0x0F);
    }

    private static int points(int card, byte t) {
        int rank = card & 0x0F;
        return isJoker(card, t) ? 0 : rank == 1 || rank > 10 ? 10 : rank;
    }

    private static int kind(int[] cards, byte t) {
        int n = cards.length;
        if (n < 3) {
            return INVALID;
        }
        List<Integer> naturals = new ArrayList<>();
        List<Integer> all = new ArrayList<>();
        for (int card : cards) {
            all.add(card);
            if (!isJoker(card, t)) {
                naturals.add(card);
            }
        }
        if (isRun(all, n)) {
            return PURE;
        }
        if (isRun(naturals, n)) {
            return SEQUENCE;
        }
        if (n > 4) {
            return INVALID;
        }
        boolean[] suits = new boolean[4];
        for (int card : naturals) {
            int suit = card >> 4;
            if (suit > 3 || suits[suit] || (card & 0x0F) != (naturals.get(0) & 0x0F)) {
                return INVALID;
            }
            suits[suit] = true;
        }
        return SET;
    }

    /**
     * True when the cards lie in one suit on distinct ranks that a run of n cards covers, A below 2
     * or above K, with no wrap. Jokers fill the places that the cards leave.
     */
    private static boolean isRun(List<Integer> cards, int n) {
        if (n > 13) {
            return false;
        }
        for (int ace : new int[]{1, 14}) {
            boolean[] seen = new boolean[15];
            int min = 15;
            int max = 0;
            for (int card : cards) {
                int rank = card & 0x0F;
                if (rank < 1 || rank > 13 || card >> 4 > 3 || card >> 4 != cards.get(0) >> 4) {
                    return false;
                }
                rank = rank == 1 ? ace : rank;
                if (seen[rank]) {
                    return false;
                }
                seen[rank] = true;
                min = Math.min(min, rank);
                max = Math.max(max, rank);
            }
            if (max - min + 1 <= n) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact search over the subsets of the hand (bitmasks), memoised on the cards still free and
     * whether a pure sequence and how many sequences (up to two) are already laid.
     */
    private static final class Search {
        final int[] cards;
        final byte t;
        final int[] kinds;
        final int[] memo;
        final int[] choice;
        final List<Integer> groups = new ArrayList<>();
        int left;
        final int score;

        Search(byte[] hand, byte t) {
            int n = hand.length;
            this.t = t;
            cards = new int[n];
            int total = 0;
            for (int i = 0; i < n; i++) {
                cards[i] = hand[i] & 0xFF;
                total += points(cards[i], t);
            }
            kinds = new int[1 << n];
            for (int mask = 0; mask < 1 << n; mask++) {
                kinds[mask] = kind(pick(mask), t);
            }
            memo = new int[6 << n];
            choice = new int[6 << n];
            Arrays.fill(memo, -1);
            int full = (1 << n) - 1;
            int best = solve(full, 0, 0);
            if (best >= INF) {
                left = full;
                score = Math.min(MAX_SCORE, total);
                return;
            }
            score = Math.min(MAX_SCORE, best);
            for (int mask = full, pure = 0, sequences = 0; mask != 0; ) {
                int group = choice[(mask * 2 + pure) * 3 + sequences];
                if (group == 0) {
                    group = Integer.lowestOneBit(mask);
                    left |= group;
                } else {
                    groups.add(group);
                    pure |= kinds[group] == PURE ? 1 : 0;
                    sequences = Math.min(2, sequences + (kinds[group] >= SEQUENCE ? 1 : 0));
                }
                mask ^= group;
            }
        }

        /** The least points left over among the cards of mask, or INF when the rule can't be met. */
        int solve(int mask, int pure, int sequences) {
            if (mask == 0) {
                return pure == 1 && sequences == 2 ? 0 : INF;
            }
            int key = (mask * 2 + pure) * 3 + sequences;
            if (memo[key] >= 0) {
                return memo[key];
            }
            int low = Integer.lowestOneBit(mask);
            int rest = mask ^ low;
            int best = Math.min(INF, points(cards[Integer.numberOfTrailingZeros(low)], t) + solve(rest, pure, sequences));
            int chosen = 0;
            for (int sub = rest; best > 0; sub = (sub - 1) & rest) {
                int group = sub | low;
                int kind = kinds[group];
                if (kind != INVALID) {
                    int value = solve(mask ^ group, pure | (kind == PURE ? 1 : 0),
                            Math.min(2, sequences + (kind >= SEQUENCE ? 1 : 0)));
                    if (value < best) {
                        best = value;
                        chosen = group;
                    }
                }
                if (sub == 0) {
                    break;
                }
            }
            memo[key] = best;
            choice[key] = chosen;
            return best;
        }

        int[] pick(int mask) {
            int[] picked = new int[Integer.bitCount(mask)];
            for (int i = 0, k = 0; i < cards.length; i++) {
                if ((mask >> i & 1) != 0) {
                    picked[k++] = cards[i];
                }
            }
            return picked;
        }

        JSONArray toJson(int mask) {
            JSONArray array = new JSONArray();
            for (int card : pick(mask)) {
                array.put(card);
            }
            return array;
        }
    }
}
