package app.bookpage.loader;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.util.pdzParser;

/**
 * The native engines of the open PDZ/PDG/PDF book, one set per process: the document parser
 * (certificate, meta data, page table), the reader of pdg page files, the decoder of pdz pages,
 * and MuPDF for a pdf file. release() drops them when the reader closes.
 */
public class NativeCore {

    private static NativeCore instance;

    private pdzParser document;
    private pdzParser pdgReader;
    private pdzParser pdzReader;
    private MuPDFCore muPdfCore;
    private String muPdfPath;

    public static synchronized NativeCore getInstance() {
        if (instance == null) {
            instance = new NativeCore();
        }
        return instance;
    }

    public synchronized pdzParser getDocument() {
        if (document == null) {
            document = new pdzParser();
        }
        return document;
    }

    public synchronized pdzParser getPdgReader() {
        if (pdgReader == null) {
            pdgReader = new pdzParser();
        }
        return pdgReader;
    }

    public synchronized pdzParser getPdzReader() {
        if (pdzReader == null) {
            pdzReader = new pdzParser();
        }
        return pdzReader;
    }

    /**
     * MuPDF for the file at path, opened once and kept while the same file is read; null when
     * the file can't be opened.
     */
    public synchronized MuPDFCore getMuPdfCore(String path) {
        if (muPdfCore == null || path == null || !path.equals(muPdfPath)) {
            muPdfCore = openDocument(path);
            muPdfPath = muPdfCore != null ? path : null;
        }
        return muPdfCore;
    }

    /** A fresh MuPDF for the file at path (e.g. to read its outline); null when it can't be opened. */
    public MuPDFCore openDocument(String path) {
        try {
            return new MuPDFCore(path);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void release() {
        if (muPdfCore != null) {
            muPdfCore.onDestroy();
        }
        document = null;
        pdgReader = null;
        pdzReader = null;
        muPdfCore = null;
        muPdfPath = null;
    }
}
