/*
 * Iterates over items that a subclass fetches page by page through loadItems. Each page becomes a
 * linked list of nodes. next moves the head along that list and, once the list is used up, loads
 * the following page at offset numLoaded. Iteration ends when a page comes back empty or when
 * maxItems items have been loaded.
 */
package com.oblera.pulse.tracker.internal.utils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class PagedIterator<T> implements Iterator<T> {

  public static class Node<T> {

    final T value;
    Node<T> next;

    public Node(T value) {
      this.value = value;
      this.next = null;
    }
  }

  static final int NO_LIMIT = -1;

  private final int maxItems;
  private final int perPage;

  private int numLoaded;
  private Node<T> head;

  public PagedIterator(int perPage) {
    this(perPage, NO_LIMIT);
  }

  /**
   * The first page is loaded here, so loadItems runs before any subclass constructor body has run.
   */
  public PagedIterator(int perPage, int maxItems) {
    this.maxItems = maxItems;
    this.perPage = perPage;
    considerLoadingNextPage();
  }

  /**
   * With maxItems 1000, perPage 20 and 990 already loaded this gives min(10, 20) = 10; with
   * NO_LIMIT it is always perPage.
   */
  public static int computeActualLimit(int perPage, int loaded, int maxItems) {
    if (maxItems == NO_LIMIT) {
      return perPage;
    } else {
      return Math.min(maxItems - loaded, perPage);
    }
  }

  private void considerLoadingNextPage() {
    // Loads only once the current page is fully consumed, so at most one page is held at a time.
    if (head == null && (maxItems == NO_LIMIT || numLoaded < maxItems)) {
      loadMore();
    }
  }

  private void loadMore() {
    final List<T> pageItems = loadPageWithOffset();
    if (pageItems.isEmpty()) {
      return;
    }
    final int size = pageItems.size();
    numLoaded += size;

    Node<T> first = null;
    Node<T> last = null;

    for (int i = 0; i < size; i++) {
      final T pageItem = pageItems.get(i);
      AssertionUtils.assertNotNull("PagedIterator doesn't allow null values.", pageItem);
      final Node<T> node = new Node<>(pageItem);
      if (first == null) {
        first = node;
      } else {
        last.next = node;
      }
      last = node;
    }
    head = first;
  }

  private List<T> loadPageWithOffset() {
    final int limit = computeActualLimit(perPage, numLoaded, maxItems);
    if (limit <= 0) {
      return Collections.emptyList();
    }
    final List<T> result = loadItems(limit, numLoaded);
    if (result == null || result.isEmpty()) {
      return Collections.emptyList();
    }
    // make sure we don't return more items than we actually can
    if (result.size() <= limit) {
      return result;
    } else {
      return result.subList(0, limit);
    }
  }

  @Override
  public boolean hasNext() {
    return head != null;
  }

  public abstract List<T> loadItems(int limit, int offset);

  @Override
  public T next() throws NoSuchElementException {
    if (head == null) {
      throw new NoSuchElementException("This iterator doesn't have any more items.");
    } else {
      final T value = head.value;
      head = head.next;
      considerLoadingNextPage();
      return value;
    }
  }
}
