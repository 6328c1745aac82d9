package com.cyrano.zaozao.adapter.model;

import java.util.List;

public class ProblemDetail {
    public List<RecommendAnswer> questionList;
    public List<AnswerModel> answerList;
    public AnswerModel answer;
    public CollectionModel sourceInfo;
}
