package lib.shared.common.model;

import java.util.ArrayList;

/**
 * One FAQ heading with its questions and answers.
 */
public class FaqCategory {

    private String name = "";
    private ArrayList<FaqItem> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Null until setItems is called. */
    public ArrayList<FaqItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<FaqItem> items) {
        this.items = items;
    }

    /**
     * One question of a heading with its answer.
     */
    public static class FaqItem {

        private String question = "";
        private String answer = "";

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }
}
