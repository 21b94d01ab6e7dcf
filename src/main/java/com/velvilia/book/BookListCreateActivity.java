/*
 * Lets the user create a book list from a title, a description and a grid of chosen books,
 * optionally starting from a draft passed in as the parcelable "booklist" extra. The grid's list
 * always ends with a placeholder book whose id is null, which serves as the add cell. Tapping it
 * opens an action sheet that launches a shelf or stock picker for a result, and the returned
 * selection replaces the list with a fresh placeholder appended. Saving builds JSON strings from
 * the real book ids and sends an add request. Leaving can keep the work in a draft list stored as
 * a JSON string through AppData, where drafts are keyed by their date value.
 */
package com.velvilia.book;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.book.myks.R;
import com.google.gson.Gson;
import com.velvilia.book.adapter.BookListCreateBooksAdapter;
import com.velvilia.book.controls.ActionSheet;
import com.velvilia.book.dialog.BaseDialogFragment;
import com.velvilia.book.dialog.TipsFragmentDialog;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.BookListModel;
import com.velvilia.book.model.BooksModel;
import com.velvilia.book.model.DraftModel;
import com.velvilia.book.transport.AddBookListRequest;
import com.velvilia.book.transport.AddBookListResponse;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListCreateActivity extends SystemBarActivity {

    private LinearLayout btnBack;
    private Button btnSave;

    private EditText etTitle;
    private EditText etContent;
    private GridView gv;
    /**
     * Books shown in the grid; the last element is the null-id placeholder added in initData and
     * onActivityResult, and the whole list is passed to the pickers as the current selection.
     */
    private ArrayList<BooksModel> bookList;
    private BookListCreateBooksAdapter bookListCreateBooksAdapter;

    /**
     * Draft being edited, or null for a new list; its id is compared against each stored draft's
     * date to find that draft.
     */
    private BookListModel blm;

    private ResponseListener responseListener = new ResponseListener() {

        @Override
        public void onResponseHandle(ResponseBase response) {

            // Re-enabled first so that a failed request leaves the save button usable again; the
            // click handler disabled it before sending.
            BookListCreateActivity.this.btnSave.setEnabled(true);
            AddBookListResponse reps = (AddBookListResponse) response;
            if (response.isSuccess()) {
                showToast("书单已创建");
                // Only an edited draft that has an id is removed from the stored drafts once the
                // list has been created on the server.
                if (blm != null && blm.getId() != null) {
                    removeData();
                }
                setResult(RESULT_OK);
                BookListCreateActivity.this.finish();
                return;
            } else if (reps.isKeyUnValid()) {
                keyUnVaild();
                return;
            } else if (reps.isEditUserInfo()) { // 要求编辑用户信息
                editUserInfo(response.getErrorDesc());
                return;
            } else if (ResponseBase.ResponseErrorCommUnknown == response.mErrorCode) {
                showToast(NetUtil.NET_TIPS);
            } else {
                showToast(reps.mErrorDesc);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list_create);
        initView();
        initData();
        setListener();
    }

    private void initView() {

        btnBack = (LinearLayout) findViewById(R.id.book_list_create_btn_back);
        btnSave = (Button) findViewById(R.id.book_list_create_btn_save);
        etTitle = (EditText) findViewById(R.id.book_list_create_et_title);
        etContent = (EditText) findViewById(R.id.book_list_create_et_content);
        gv = (GridView) findViewById(R.id.book_list_create_gv);

    }

    private void initData() {
        // Null when a new list is started, which is why later reads of blm are guarded.
        blm = (BookListModel) this.getIntent().getParcelableExtra("booklist");

        bookList = new ArrayList<BooksModel>();
        if (blm != null && blm.getBooksList() != null) {
            bookList.addAll(blm.getBooksList());
        }
        // The placeholder goes last so that the grid's final cell acts as the add button checked
        // in the item click handler.
        BooksModel bm = new BooksModel();
        bm.setBookId(null);
        bookList.add(bm);

        bookListCreateBooksAdapter = new BookListCreateBooksAdapter(bookList, this);
        gv.setAdapter(bookListCreateBooksAdapter);

        if (blm != null && blm.getTitle() != null) {
            etTitle.setText(blm.getTitle());
        }

        if (blm != null && blm.getDescription() != null) {
            etContent.setText(blm.getDescription());
        }
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (etTitle.getText().toString().trim().length() > 0 || etContent.getText().toString().trim().length() > 0 || bookList.size() > 0) {
                    TipsFragmentDialog fragmentDialog = new TipsFragmentDialog();
                    fragmentDialog.setBookDetaiListener(new BaseDialogFragment.BookDetaiListener() {

                        @Override
                        public void BDClick(int type, int position) {

                            // Dialog type 2 saves the current work as a draft, and type 1 discards
                            // it, deleting the opened draft if there is one; every type ends with
                            // RESULT_CANCELED.
                            if (type == 2) {
                                saveToDraft();
                            } else if (type == 1) {
                                if (blm != null) {
                                    removeData();
                                }
                            }
                            setResult(RESULT_CANCELED);
                            finish();

                        }
                    });
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "是否保存到草稿箱？");
                    fragmentDialog.setArguments(bundle);
                    fragmentDialog.show(getSupportFragmentManager(), "TipsFragmentDialog");
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Saving only proceeds with a non-empty title; the text is not trimmed here, so
                // spaces alone count.
                if (etTitle.getText().toString().length() > 0) {
                    // Disabling the button blocks a second request while the first is pending.
                    btnSave.setEnabled(false);
                    addBookList();
                }
            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Only the last cell, the placeholder, reacts to taps.
                if (arg2 == bookList.size() - 1) {
                    ActionSheet.createBuilder(BookListCreateActivity.this, getSupportFragmentManager())
                            .setCancelableOnTouchOutside(true).setCancelButtonTitle(getString(R.string.cancel))
                            .setOtherButtonTitles("从书架添加", "从书库添加").setListener(new ActionSheet.ActionSheetListener() {

                                @Override
                                public void onOtherButtonClick(ActionSheet actionSheet, int index) {

                                    if (index == 0) {
                                        // 从书架添加
                                        Intent intent = new Intent(BookListCreateActivity.this, ShelfSelectActivity.class);
                                        // Both pickers share request code 100, so onActivityResult
                                        // treats their results the same way.
                                        intent.putParcelableArrayListExtra("sel", bookList);
                                        startActivityForResult(intent, 100);
                                    } else if (index == 1) {
                                        // 从书库添加
                                        Intent intent = new Intent(BookListCreateActivity.this, BookStockActivity.class);
                                        intent.putParcelableArrayListExtra("sel", bookList);
                                        startActivityForResult(intent, 100);
                                    }

                                }

                                @Override
                                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                }
                            }).show();
                }
            }
        });

        etTitle.addTextChangedListener(new EditChangedListener());
    }

    class EditChangedListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // The cursor positions are read before any deletion so the character just typed can be
            // located.
            int editStart = etTitle.getSelectionStart();
            int editEnd = etTitle.getSelectionEnd();

            // Titles are capped at 30 characters: typing a 31st character with the cursor at 31
            // deletes the range 30 to 31, the character before the cursor.
            if (s.length() > 30) {
                showToast("你输入的字数已经超过了限制！");
                s.delete(editStart - 1, editEnd);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (RESULT_OK == resultCode) {
            switch (requestCode) {
            case 100:
                // Selected books come back; keep the trailing "add" placeholder
                ArrayList<BooksModel> temp = data.getParcelableArrayListExtra("books");
                // The picker's list replaces the current one entirely rather than being merged
                // with it.
                BooksModel newBook = new BooksModel();
                newBook.setBookId(null);
                temp.add(newBook);
                bookList.clear();
                bookList.addAll(temp);
                bookListCreateBooksAdapter.notifyDataSetChanged();
                break;


            default:
                break;
            }
        }

    }

    private void addBookList() {
        // { bookid: #bookid#, reason: "#reason#"} [{"bookid":3,"reason":"悬疑类" }]
        String bookIds = "[";
        // Builds an array string of {bookid, reason} objects from real books only, skipping
        // null-id entries.
        for (int i = 0; i < bookList.size(); i++) {
            BooksModel bm = bookList.get(i);
            if (bm.getBookId() != null) {
                bookIds += String.format("{bookid:%s,reason:\"\"}", bm.getBookId());
                // The comma rule relies on the placeholder being last. With three books plus the
                // placeholder the size is 4, so indexes 0 and 1 get a comma and index 2 does not,
                // giving three objects with two commas.
                if (i < bookList.size() - 2) {
                    bookIds += ",";
                }
            }
        }

        bookIds += "]";

        String labels = "[";
        // Builds a plain id array using the same skip and comma rules.
        for (int i = 0; i < bookList.size(); i++) {
            BooksModel bm = bookList.get(i);
            if (bm.getBookId() != null) {
                labels += String.format("%s", bm.getBookId());
                if (i < bookList.size() - 2) {
                    labels += ",";
                }
            }
        }
        labels += "]";
        // TODO add label
        labels = "[1,2,3]";

        AddBookListRequest request = new AddBookListRequest();
        request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
        request.sex = 0;
        request.title = etTitle.getText().toString();
        request.description = etContent.getText().toString();
        request.labellist = labels;
        request.booklist = bookIds;
        request.setListener(responseListener);
        request.request(this);
    }

    private void saveToDraft() {

        ArrayList<DraftModel> temp = new ArrayList<DraftModel>();
        // Set when a stored draft matches the one being edited, so the current work replaces that
        // draft instead of being added as a new one.
        boolean matched = false;
        String json = AppData.bookListDraftList(this);
        try {
            // Each stored draft is rebuilt into a DraftModel, and the whole list is then
            // serialised back with Gson.
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                DraftModel dm = new DraftModel();
                // A draft matches when its date, read as a string, equals the edited list's id
                // ignoring case. It is then rewritten with the current time, the trimmed text and
                // the books without the placeholder.
                if (blm != null && blm.getId() != null && jo.getString("date").equalsIgnoreCase(blm.getId())) {
                    matched = true;
                    dm.setDate(System.currentTimeMillis());
                    dm.setTitle(etTitle.getText().toString().trim());
                    dm.setContent(etContent.getText().toString().trim());
                    ArrayList<BooksModel> emptyBooks = new ArrayList<BooksModel>();
                    for (BooksModel bm : bookList) {
                        if (bm.getBookId() == null) {
                            emptyBooks.add(bm);
                        }
                    }
                    // This removes the placeholder from the activity's own list, not from a copy,
                    // and the draft then holds that same list.
                    bookList.removeAll(emptyBooks);
                    dm.setBooksList(bookList);
                } else {
                    dm.setDate(jo.getLong("date"));
                    // A missing title, content or book field becomes null instead of failing,
                    // while a missing date or booksList throws and ends in the catch.
                    dm.setTitle(jo.optString("title", null));
                    dm.setContent(jo.optString("content", null));
                    JSONArray booksArray = jo.getJSONArray("booksList");
                    ArrayList<BooksModel> books = new ArrayList<BooksModel>();
                    for (int j = 0; j < booksArray.length(); j++) {
                        JSONObject bookObject = booksArray.getJSONObject(j);
                        BooksModel book = new BooksModel();
                        book.setBookId(bookObject.optString("bookId", null));
                        book.setBookImage(bookObject.optString("bookImage", null));
                        book.setBookName(bookObject.optString("bookName", null));
                        books.add(book);
                    }
                    dm.setBooksList(books);
                }
                temp.add(dm);
            }
            // No stored draft matched, so the current work is appended as a new draft stamped with
            // the current time.
            if (!matched) {
                ArrayList<BooksModel> emptyBooks = new ArrayList<BooksModel>();
                for (BooksModel bm : bookList) {
                    if (bm.getBookId() == null) {
                        emptyBooks.add(bm);
                    }
                }
                bookList.removeAll(emptyBooks);
                DraftModel draft = new DraftModel();
                draft.setDate(System.currentTimeMillis());
                draft.setTitle(etTitle.getText().toString().trim());
                draft.setContent(etContent.getText().toString().trim());
                draft.setBooksList(bookList);
                temp.add(draft);
            }

            AppData.saveBookListDraftList(this, new Gson().toJson(temp).toString());

        } catch (Exception e) {
            e.printStackTrace();
            // Any parsing error overwrites the stored drafts with an empty array.
            AppData.saveBookListDraftList(this, "[]");
        }
    }


    /**
     * Rewrites the stored drafts without the one whose date matches blm's id, rebuilding the
     * others with the same field rules as saveToDraft. Callers check blm first because its id is
     * read for every entry.
     */
    private void removeData() {

        ArrayList<DraftModel> temp = new ArrayList<DraftModel>();
        String json = AppData.bookListDraftList(this);
        try {
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if (!jo.getString("date").equalsIgnoreCase(blm.getId())) {
                    DraftModel dm = new DraftModel();
                    dm.setDate(jo.getLong("date"));
                    dm.setTitle(jo.optString("title", null));
                    dm.setContent(jo.optString("content", null));
                    JSONArray booksArray = jo.getJSONArray("booksList");
                    ArrayList<BooksModel> books = new ArrayList<BooksModel>();
                    for (int j = 0; j < booksArray.length(); j++) {
                        JSONObject bookObject = booksArray.getJSONObject(j);
                        BooksModel book = new BooksModel();
                        book.setBookId(bookObject.optString("bookId", null));
                        book.setBookImage(bookObject.optString("bookImage", null));
                        book.setBookName(bookObject.optString("bookName", null));
                        books.add(book);
                    }
                    dm.setBooksList(books);
                    temp.add(dm);
                }
            }
            AppData.saveBookListDraftList(this, new Gson().toJson(temp).toString());

        } catch (Exception e) {
            e.printStackTrace();
            AppData.saveBookListDraftList(this, "[]");
        }
    }
}
