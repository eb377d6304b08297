# Makes the test model: the served network with its token_type_ids input computed inside as
# Mul(input_ids, 0), since SentenceEmbeddingModel feeds only input_ids and attention_mask.
import os
import shutil
import sys

import onnx
from onnx import helper

source, target = sys.argv[1], sys.argv[2]
os.makedirs(target, exist_ok=True)
model = onnx.load(os.path.join(source, "all-minilm-l6-v2-q.onnx"))
graph = model.graph
graph.input.remove(next(i for i in graph.input if i.name == "token_type_ids"))
graph.initializer.append(helper.make_tensor("zero", onnx.TensorProto.INT64, [], [0]))
graph.node.insert(0, helper.make_node("Mul", ["input_ids", "zero"], ["token_type_ids"]))
onnx.save(model, os.path.join(target, "model.onnx"))
shutil.copy(os.path.join(source, "all-minilm-l6-v2-q-tokenizer.json"), os.path.join(target, "tokenizer.json"))
