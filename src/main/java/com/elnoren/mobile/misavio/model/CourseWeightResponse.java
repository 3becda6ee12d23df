package com.elnoren.mobile.misavio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程成绩权重的响应: data holds one weight (percent) per score item of the class.
 */
public class CourseWeightResponse extends CourseBaseResponse {
    private List<Weight> data;

    public List<Weight> getData() {
        return data == null ? new ArrayList<Weight>() : data;
    }

    public void setData(List<Weight> data) {
        this.data = data;
    }

    /** Sum of the weights (a valid setting adds up to 100). */
    public static int total(List<Weight> weights) {
        int sum = 0;
        if (weights != null) {
            for (Weight w : weights) {
                sum += w == null ? 0 : w.getWeight();
            }
        }
        return sum;
    }

    /** One score item: its key (e.g. "work", "exam"), name and weight in percent. */
    public static class Weight {
        private String key;
        private String name;
        private int weight;

        public Weight() {
        }

        public Weight(String key, String name, int weight) {
            this.key = key;
            this.name = name;
            this.weight = weight;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }
    }
}
