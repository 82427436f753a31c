package org.apache.flink.elasticsearch7.shaded.org.apache.lucene.index;

import java.io.IOException;
import java.util.Set;

import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.document.Document;
import org.apache.flink.elasticsearch7.shaded.org.apache.lucene.document.DocumentStoredFieldVisitor;

/**
 * 用来读取对应段内 doc 的存储字段
 */
public abstract class StoredFields {
    /**
     * Subclasses supply how a segment's stored fields are read; only the two-argument document
     * method must be implemented.
     */
    protected StoredFields() {
    }

  /**
   * Returns the stored fields of the <code>n</code><sup>th</sup>
   * <code>Document</code> in this index. This is just sugar for using {@link DocumentStoredFieldVisitor}.
   * <p>NOTE: this method does not check if the
   * requested document is deleted, and therefore asking for a deleted document
   * may yield unspecified results.
   *
   * <p><b>NOTE:</b> only the content of a field is returned,
   * if that field was stored during indexing.  Metadata
   * like boost, omitNorm, IndexOptions, tokenized, etc.,
   * are not preserved.
   *
   * @throws IOException           if there is a low-level IO error
   */
  public final Document document(int docID) throws IOException {
    // A new visitor per call keeps every stored field, so calls never share state. The returned
    // Document holds only what the subclass feeds to the visitor.
    final DocumentStoredFieldVisitor visitor = new DocumentStoredFieldVisitor();
    document(docID, visitor);
    return visitor.getDocument();
  }

  /**
   * Expert: visits the fields of a stored document, for
   * custom processing/loading of each field.  If you
   * simply want to load all fields, use {@link
   * #document(int)}. If you want to load a subset, use {@link
   * DocumentStoredFieldVisitor}.
   *
   * @throws IOException           if there is a low-level IO error
   */
  public abstract void document(int docID, StoredFieldVisitor visitor) throws IOException;

  /**
   * Like {@link #document(int, StoredFieldVisitor)} but only
   * loads the specified fields.  Note that this is
   * simply sugar for {@link
   * DocumentStoredFieldVisitor#DocumentStoredFieldVisitor(Set)}.
   *
   * @throws IOException           if there is a low-level IO error
   */
  public final Document document(int docID, Set<String> fieldsToLoad) throws IOException {
    // The visitor drops any stored field whose name is not in fieldsToLoad. The Document can
    // therefore be partial.
    final DocumentStoredFieldVisitor visitor = new DocumentStoredFieldVisitor(fieldsToLoad);
    document(docID, visitor);
    return visitor.getDocument();
  }
}
