/*
 * Holds one question page: the question, the featured answer, the other answers and the
 * recommended questions. featured and basicAnswer are separate references with no default, so
 * either one stays null until it is assigned.
 */
package com.cyrano.zaozao.adapter.model;

import java.util.ArrayList;
import java.util.List;

// The pages and the handler use the names question, featured (basicAnswer in AnswerView), answers
// and recommends. The lists start empty, as the pages call size() on them.
public class ProblemDetail {
    public List<RecommendAnswer> recommends = new ArrayList<RecommendAnswer>();
    public List<AnswerModel> answers = new ArrayList<AnswerModel>();
    public AnswerModel featured;
    // AnswerView's name for featured; QuestionDetailHandler sets both.
    public AnswerModel basicAnswer;
    public CollectionModel question = new CollectionModel();
}
