/*
 * Decides whether a Latin-script name could be a transliteration of a Persian string by generating
 * every Persian spelling the letter tables allow and comparing them. The constructor merges the
 * static tables into MatchList and DblMatchList; BuildWordTree walks the uppercased input and
 * grows a TreeNode tree in which each level holds the alternatives for one letter or letter pair,
 * and ConvertTreeToList joins each root-to-leaf path into one candidate. isMatch and
 * isMatchLongWord normalise both sides and look for an exact equal among the candidates.
 */
package com.syvelio.at.utils.wordmatching;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class WordMatching {
    /**
     * Only the last assignments to En and Fa are used. For "SAGHA" the tree yields 3 (S) × 3 (A) ×
     * 11 (GH as a pair, or G then H) × 3 (A) = 297 candidates.
     */
    public static void main(String[] args) {
        System.out.println(System.currentTimeMillis());

        String En, Fa;
        En = "dariush BAHRAMI";
        Fa = "داریوش بهرامی";

        En = "kaveh nouri";
        Fa = "کاوه نوری";

        En = "SAGHA";
        Fa= "سگ ها";
        
        Fa= "سقا";

        WordMatching wm = new WordMatching();
        System.out.println(wm.isMatchLongWord(En, Fa));
    }



    /**
     * Maps a Latin letter to one or two arrays of Persian alternatives: index 0 is used inside a
     * word, index 1, when present, only at the start of a word.
     */
    Hashtable<String, List<String[]>> MatchList = null;
    /**
     * Same shape as MatchList, keyed by two-letter sequences that BuildWordTree tries before
     * single letters.
     */
    Hashtable<String, List<String[]>> DblMatchList = null;
    /**
     * Word-initial alternatives; every key here must also be in MatchListNotFirst, because
     * MergeMatchList appends these rows to entries created from that table.
     */
    static String[][] MatchListFirst =
            new String[][]{
            new String[]{"A", "ا", "ع"},
            new String[]{"E", "ا", "ع"},
            new String[]{"I", "ای"},
            new String[]{"O", "ا", "ع"},
            new String[]{"U", "یو"},
            new String[]{"Y", "ی"},
            new String[]{"H", "ه", "ح"},
            };
    /**
     * An empty-string alternative lets the letter produce nothing, so a vowel inside a word may be
     * left unwritten.
     */
    static String[][] MatchListNotFirst =
            new String[][]{
            new String[]{"A", "", "ا", "ع"},
            new String[]{"E", "", "ع"},
            new String[]{"I", "ی", "عی", "یی"},
            new String[]{"O", "", "و", "ع"},
            new String[]{"U", "", "و", "ع"},
            new String[]{"Y", "ی"},
            new String[]{"H", "", "ه", "ح"},
            };
    /**
     * Letters with a single alternative list used at any position.
     */
    static String[][] MatchListAll =
            new String[][]{
            new String[]{"B", "ب"},
            new String[]{"C", "س", "ک"},
            new String[]{"D", "د"},
            new String[]{"F", "ف"},
            new String[]{"G", "ج", "ژ", "گ"},
            new String[]{"J", "ج", "ژ"},
            new String[]{"K", "ک"},
            new String[]{"L", "ل"},
            new String[]{"M", "م"},
            new String[]{"N", "ن"},
            new String[]{"P", "پ"},
            new String[]{"Q", "ک", "ق", "غ"},
            new String[]{"R", "ر"},
            new String[]{"S", "س", "ص", "ث"},
            new String[]{"T", "ت", "ط"},
            new String[]{"V", "و"},
            new String[]{"W", "و"},
            new String[]{"X", "کس"},
            new String[]{"Z", "ز", "ذ", "ض", "ظ"}
            };
    static String[][] DblMatchListAll =
            new String[][]{
            new String[]{"SH", "ش"},
            new String[]{"CH", "چ"},
            new String[]{"GH", "ق", "غ"},
            new String[]{"KH", "خ"},
            new String[]{"DH", "ظ"},
            new String[]{"PH", "ف"},
            new String[]{"ZH", "ژ"}};
    static String[][] DblMatchListFirst =
            new String[][]{
            new String[]{"OU", "او","ا"},
            new String[]{"OO", "او"}
            };
    static String[][] DblMatchListNotFirst =
            new String[][]{
            new String[]{"OU", "و"},
            new String[]{"OO", "و"}
            };

    private String[] arrayOf(List<String> list) {
        String[] AList = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            AList[i] = list.get(i);
        }
        return AList;
    }

    /**
     * The order of the three loops fixes the indexes: NotFirst rows create index 0, First rows
     * append index 1, and All rows replace any entry with a fresh one-array list. In MatchList, A
     * ends with two arrays and B with one. A First key missing from NotFirst makes tbl.get return
     * null and the add throw.
     */
    private Hashtable<String, List<String[]>> MergeMatchList(String[][] First, String[][] NotFirst, String[][] All) {
        Hashtable<String, List<String[]>> tbl = new Hashtable<String, List<String[]>>();
        for (String[] row : NotFirst) {
            tbl.put(row[0], new ArrayList<String[]>());


            List<String> KeyList = new ArrayList<String>();
            for (int i = 1; i < row.length; i++) {
                KeyList.add(row[i]);
            }
            tbl.get(row[0]).add(arrayOf(KeyList));
        }
        for (String[] row : First) {
            List<String> KeyList = new ArrayList<String>();
            for (int i = 1; i < row.length; i++) {
                KeyList.add(row[i]);
            }
            tbl.get(row[0]).add(arrayOf(KeyList));
        }
        for (String[] row : All) {
            tbl.put(row[0], new ArrayList<String[]>());

            List<String> KeyList = new ArrayList<String>();
            for (int i = 1; i < row.length; i++) {
                KeyList.add(row[i]);
            }
            tbl.get(row[0]).add(arrayOf(KeyList));
        }
        return tbl;
    }

    public WordMatching() {
        MatchList = MergeMatchList(MatchListFirst, MatchListNotFirst, MatchListAll);
        DblMatchList = MergeMatchList(DblMatchListFirst, DblMatchListNotFirst, DblMatchListAll);
    }

    /**
     * Builds the candidate tree for an uppercase string. Each step adds a level of alternatives
     * under every current leaf, so the leaf count is the product of the per-step alternative
     * counts. IsFirstOfWord is true at the start and after each separator and selects word-initial
     * forms.
     */
    public TreeNode BuildWordTree(String EnWord) {
        TreeNode t = new TreeNode("");
        boolean IsFirstOfWord = true;
        String EnWordI = "";
        for (int i = 0; i < EnWord.length(); i++) {
            EnWordI = EnWord.substring(i, i + 1);
            // Separators are appended as literal text to every leaf and reset the word-start flag;
            // isMatch later strips spaces and maps two Persian punctuation marks onto ',' and ';'.
            if (" ,-_.;".contains(EnWordI)) {
                IsFirstOfWord = true;
                AddToLastNodes(t, new String[]{EnWordI});
            } else {
                if (i < EnWord.length() - 1) {
                    String dbl = EnWordI + EnWord.substring(i + 1, i + 2);
                    // A pair found in DblMatchList wins over reading its first letter alone; at a
                    // word start only the pair reading is added, elsewhere both the pair and the
                    // two separate letters are offered.
                    if (DblMatchList.containsKey(dbl)) {
                        if (IsFirstOfWord) {
                            String[] psbl = GetPossibleList(DblMatchList.get(dbl), true);
                            AddToLastNodes(t, psbl);
                            IsFirstOfWord = false;
                        } else {
                            AddToLastNodes(t,
                                    GetPossibleList(DblMatchList.get(dbl), false),
                                    GetPossibleList(MatchList.get(EnWordI), false),
                                    MatchList.get(EnWord.substring(i + 1, i + 2)).get(0));
                        }
                        // Skips the pair's second letter, which the branch above already consumed.
                        i++;
                        continue;
                    }
                }
                // Every non-separator character must be a MatchList key; any other character, such
                // as a digit or lowercase letter, makes get return null and GetPossibleList throw.
                String[] psbl = GetPossibleList(MatchList.get(EnWordI), IsFirstOfWord);
                AddToLastNodes(t, psbl);
                if (IsFirstOfWord) {
                    IsFirstOfWord = false;
                }
            }
        }
        return t;
    }

    /**
     * Variant that also offers the pair and the two-letter reading at a word start, using
     * word-initial forms for the pair and the first letter there.
     */
    public TreeNode BuildWordTree_old(String EnWord) {
        TreeNode t = new TreeNode("");
        boolean IsFirstOfWord = true;
        String EnWordI = "";
        for (int i = 0; i < EnWord.length(); i++) {
            EnWordI = EnWord.substring(i, i + 1);
            if (" ,-_.;".contains(EnWordI)) {
                IsFirstOfWord = true;
                AddToLastNodes(t, new String[]{EnWordI});
            } else {
                if (i < EnWord.length() - 1) {
                    String dbl = EnWordI + EnWord.substring(i + 1, i + 2);
                    if (DblMatchList.containsKey(dbl)) {
                        AddToLastNodes(t,
                                GetPossibleList(DblMatchList.get(dbl), IsFirstOfWord),
                                GetPossibleList(MatchList.get(EnWordI), IsFirstOfWord),
                                MatchList.get(EnWord.substring(i + 1, i + 2)).get(0));
                        i++;
                        if (IsFirstOfWord) {
                            IsFirstOfWord = false;
                        }
                        continue;
                    }
                }
                String[] psbl = GetPossibleList(MatchList.get(EnWordI), IsFirstOfWord);
                AddToLastNodes(t, psbl);
                if (IsFirstOfWord) {
                    IsFirstOfWord = false;
                }
            }
        }
        return t;
    }

    /**
     * At a leaf, adds one child per pair form in l2 and one per first-letter form in l1, each of
     * which then receives the second letter's forms l. For SH inside a word: 1 pair child plus 3 S
     * children with 3 H children each, 10 new leaves per old leaf.
     */
    private void AddToLastNodes(TreeNode t, String[] l2, String[] l1, String[] l) {
        if (t.getCount() == 0) {
            for (String LetterL2 : l2) {
                t.Add(new TreeNode(LetterL2));
            }
            for (String LetterL1 : l1) {
                TreeNode t1 = new TreeNode(LetterL1);
                t.Add(t1);
                AddToNode(t1, l);
            }
        } else {
            Iterator<TreeNode> enumerator = t.iterator();
            while (enumerator.hasNext()) {
                TreeNode ti = enumerator.next();
                AddToLastNodes(ti, l2, l1, l);
            }
        }
    }

    /**
     * Returns the word-initial array only when asked for it and the entry has one; letters from
     * MatchListAll have a single array used everywhere.
     */
    private String[] GetPossibleList(List<String[]> WL, boolean IsFirstOfWord) {
        if (IsFirstOfWord && (WL.size() == 2)) {
            return WL.get(1);
        } else {
            return WL.get(0);
        }
    }

    /**
     * A single alternative is concatenated onto the node's own token instead of adding a level, so
     * one-choice letters do not deepen the tree; several become children, and duplicate tokens
     * collapse through TreeNode.Add.
     */
    private TreeNode AddToNode(TreeNode t, String[] l) {
        if (l.length != 1) {
            for (String LetterL : l) {
                t.Add(new TreeNode(LetterL));
            }
            return t;
        } else {
            t.token = t.token + l[0];
            return t;
        }
    }

    /**
     * Recurses to every leaf, recognised by having no children, and applies AddToNode there.
     */
    private void AddToLastNodes(TreeNode t, String[] l) {
        if (t.getCount() == 0) {
            AddToNode(t, l);
        } else {
            Iterator<TreeNode> enumerator = t.iterator();
            while (enumerator.hasNext()) {
                TreeNode ti = enumerator.next();
                AddToLastNodes(ti, l);
            }
        }
    }

    /**
     * Candidate order follows Hashtable iteration and is not defined; callers only test
     * membership.
     */
    public List<String> ConvertTreeToList(TreeNode t) {
        List<String> AllS = new ArrayList<String>();
        AddWordToList(AllS, t);
        return AllS;
    }

    private void AddWordToList(List<String> w, TreeNode t) {
        if (t.getCount() == 0) {
            w.add(BuildWordOfNode(t));
        } else {
            Iterator<TreeNode> enumerator = t.iterator();
            while (enumerator.hasNext()) {
                TreeNode ti = enumerator.next();
                AddWordToList(w, ti);
            }
        }
    }

    /**
     * Prefixes the tokens of all ancestors up to the root, so a leaf's string is its whole path.
     */
    private String BuildWordOfNode(TreeNode t) {
        String s = t.token;
        while (t.Parent != null) {
            t = t.Parent;
            s = t.token + s;
        }
        return s;
    }

    /**
     * Uppercases first because the tables are keyed by uppercase letters.
     */
    public List<String> FindPossibleWords(String EnWord) {
        EnWord = EnWord.toUpperCase();
        return ConvertTreeToList(BuildWordTree(EnWord));
    }

    /**
     * Builds a separate tree for at most the first three pieces returned by split and combines
     * their candidate lists; later pieces are ignored.
     */
    public List<String> TurboFindPossibleWords(String EnWord) {
        EnWord = EnWord.toUpperCase();
        String[] words = EnWord.split(" ,-_.;");
        List<String> possibleWords = ConvertTreeToList(BuildWordTree(words[0]));
        if (words.length > 1) {
            possibleWords = WordListMerge(possibleWords, ConvertTreeToList(BuildWordTree(words[1])));
            if (words.length > 2) {
                possibleWords = WordListMerge(possibleWords, ConvertTreeToList(BuildWordTree(words[2])));
            }
        }
        return possibleWords;
    }

    /**
     * Cartesian product joined with a space: lists of 3 and 4 candidates yield 12, and an empty
     * list on either side yields none.
     */
    private List<String> WordListMerge(List<String> l1, List<String> l2) {
        List<String> merged = new ArrayList<String>();
        for (String item1 : l1) {
            for (String item2 : l2) {
                merged.add(item1+" "+item2);
            }
        }
        return merged;
    }


    /**
     * Maps three variant letter forms to the ones used in the match tables, so text typed with
     * either form compares equal.
     */
    public static String UnifyPersianWord(String PersianWord) {
        return
                PersianWord.replace("ك", "ک").replace("ى", "ی").replace("ي", "ی");
    }

    /**
     * Spaces are removed from the candidates and the input, so word breaks need not line up; the
     * comparison is then exact.
     */
    public boolean isMatch(String EnWord, String PersianWord) {
        List<String> PossibleWords = FindPossibleWords(EnWord);
        for (int i = 0; i < PossibleWords.size(); i++) {
            PossibleWords.set(i,PossibleWords.get(i).replace(" ", ""));
        }
        String persianword = UnifyPersianWord(PersianWord).replace(" ", "").replace("،", ",").replace("؛", ";");

        if (PossibleWords.contains(persianword)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same comparison as isMatch, but candidates come from TurboFindPossibleWords, whose
     * space-joined parts lose their spaces here.
     */
    public boolean isMatchLongWord(String EnWord, String PersianWord) {
        List<String> PossibleWords = TurboFindPossibleWords(EnWord);
        for (int i = 0; i < PossibleWords.size(); i++) {
            PossibleWords.set(i,PossibleWords.get(i).replace(" ", ""));
        }
        String persianword = UnifyPersianWord(PersianWord).replace(" ", "").replace("،", ",").replace("؛", ";");

        if (PossibleWords.contains(persianword)) {
            return true;
        } else {
            return false;
        }
    }


}
