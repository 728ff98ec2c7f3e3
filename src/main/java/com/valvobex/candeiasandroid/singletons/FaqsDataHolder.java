package com.valvobex.candeiasandroid.singletons;

import com.valvobex.candeiasandroid.models.Faq;

import java.util.List;

/**
 * Process-wide holder for the FAQ list; it is null until setFaqs is called.
 */
public class FaqsDataHolder {

    private List<Faq> faqs;
    private static final FaqsDataHolder holder = new FaqsDataHolder();

    public List<Faq> getFaqs() {
        return faqs;
    }

    public void setFaqs(List<Faq> faqs) {
        this.faqs = faqs;
    }

    public static FaqsDataHolder getInstance() {
        return holder;
    }
}
